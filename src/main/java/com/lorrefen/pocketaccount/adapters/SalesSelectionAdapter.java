/*
 * Lists sales titles for the user to pick from, one row per sale. A tap on a row hands that row's
 * SalesData to the SaleSelectionListener registered by the host. setData replaces the list and
 * redraws all rows, so the host can reload choices without creating a new adapter. With no
 * listener set, taps are ignored.
 */
package com.lorrefen.pocketaccount.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrefen.pocketaccount.R;
import com.lorrefen.pocketaccount.models.SalesData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SalesSelectionAdapter extends RecyclerView.Adapter<SalesSelectionAdapter.Holder> {

    /**
     * Replaced wholesale by setData; the click handler reads from whichever list is current when
     * the tap happens.
     */
    private ArrayList<SalesData> salesDataList;
    private SimpleDateFormat sdfDefault, sdfNew;
    private SaleSelectionListener saleSelectionListener;

    public SalesSelectionAdapter(ArrayList<SalesData> salesDataList) {
        this.salesDataList = salesDataList;
        // The two patterns order a date as year-month-day and day-month-year respectively.
        sdfDefault = new SimpleDateFormat("yyyy-MM-dd");
        sdfNew = new SimpleDateFormat("dd-MM-yyyy");
    }

    /**
     * Swaps the list and redraws every row, so positions captured by old click handlers are bound
     * again.
     */
    public void setData(ArrayList<SalesData> salesDataList) {
        this.salesDataList = salesDataList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sale_selection_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        holder.txtSaleTitle.setText(salesDataList.get(position).getSaleTitle());

        // The listener goes on the row's main layout rather than on the whole item view, so the
        // tappable area is that layout.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so setting it after rows are bound still takes
                // effect; a null listener makes taps do nothing.
                if (saleSelectionListener != null)
                    saleSelectionListener.onSaleSelected(salesDataList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return salesDataList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        private TextView txtSaleTitle;
        private LinearLayout mainLayout;

        public Holder(@NonNull View itemView) {
            super(itemView);

            mainLayout = itemView.findViewById(R.id.mainLayout);
            txtSaleTitle = itemView.findViewById(R.id.txtSaleTitle);
        }
    }

    /**
     * Implemented by the host to receive the SalesData of the tapped row.
     */
    public interface SaleSelectionListener {
        void onSaleSelected(SalesData salesData);
    }

    public void setSaleSelectionListener(SaleSelectionListener saleSelectionListener) {
        this.saleSelectionListener = saleSelectionListener;
    }
}
