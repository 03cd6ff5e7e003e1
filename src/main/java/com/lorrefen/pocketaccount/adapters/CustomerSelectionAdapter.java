/*
 * Lists customers by name and hands the tapped CustomersInfo to a registered
 * CustomerSelectListener. setData swaps the list and redraws every row. The listener can be set at
 * any time, and taps made while it is null are ignored.
 */
package com.lorrefen.pocketaccount.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrefen.pocketaccount.R;
import com.lorrefen.pocketaccount.models.CustomersInfo;

import java.util.ArrayList;

public class CustomerSelectionAdapter extends RecyclerView.Adapter<CustomerSelectionAdapter.Holder> {
    private ArrayList<CustomersInfo> customersInfoList;
    private CustomerSelectListener customerSelectListener;

    public CustomerSelectionAdapter(ArrayList<CustomersInfo> customersInfoList) {
        this.customersInfoList = customersInfoList;
    }

    public void setData(ArrayList<CustomersInfo> customersInfoList) {
        this.customersInfoList = customersInfoList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_selection_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.txtCustomerName.setText(customersInfoList.get(position).getCustomerName());
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so one set after binding still
                // receives taps; with no listener set, the tap does nothing.
                if(customerSelectListener != null)
                    customerSelectListener.onCustomerSelected(customersInfoList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return customersInfoList.size();
    }

    /**
     * Looks up the row's views once for each inflated layout, so binding only has to set the text
     * and the click handler.
     */
    class Holder extends RecyclerView.ViewHolder {
        private LinearLayout mainLayout;
        private ImageView imgProfilePic;
        private TextView txtCustomerName;


        public Holder(@NonNull View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            imgProfilePic = itemView.findViewById(R.id.imgProfilePic);
            txtCustomerName = itemView.findViewById(R.id.txtCustomerName);
        }
    }

    public void setCustomerSelectListener(CustomerSelectListener customerSelectListener) {
        this.customerSelectListener = customerSelectListener;
    }

    /**
     * Implemented by the host to receive the customer whose row was tapped.
     */
    public interface CustomerSelectListener {
        void onCustomerSelected(CustomersInfo customerSelected);
    }
}
