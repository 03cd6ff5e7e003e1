/*
 * Lists sales as a numbered, read-only column of titles, one row per entry in the list given to
 * the constructor. Rows take no clicks, and the list is fixed for the adapter's lifetime because
 * it has no setter.
 */
package com.lorrefen.pocketaccount.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrefen.pocketaccount.R;
import com.lorrefen.pocketaccount.models.SalesData;

import java.util.ArrayList;

public class DueSalesAdapter extends RecyclerView.Adapter<DueSalesAdapter.DueSalesHolder> {

    private ArrayList<SalesData> salesDataList;

    public DueSalesAdapter(ArrayList<SalesData> salesDataList) {
        this.salesDataList = salesDataList;
    }

    @NonNull
    @Override
    public DueSalesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.due_sales_item, parent, false);
        return new DueSalesHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DueSalesHolder holder, int position) {
        // The addition runs left to right, so the int sum comes first: position 0 shows "1. " and
        // position 3 shows "4. " before the title.
        holder.txtSaleTitle.setText(position + 1 + ". " + salesDataList.get(position).getSaleTitle());
    }

    @Override
    public int getItemCount() {
        return salesDataList.size();
    }

    class DueSalesHolder extends RecyclerView.ViewHolder {
        private TextView txtSaleTitle;

        public DueSalesHolder(@NonNull View itemView) {
            super(itemView);

            // Rows are made non-clickable, so tapping a title does nothing.
            itemView.setClickable(false);
            txtSaleTitle = itemView.findViewById(R.id.txtSaleTitle);
        }
    }
}
