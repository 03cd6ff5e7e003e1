/*
 * Shows one card per customer with the name, total, paid and due amounts, phone numbers, and an
 * email and address only when present. Tapping a card opens that customer's sales report. The
 * overflow button opens a popup menu that can open the sales or payment report, call the customer,
 * or pass edit and delete to the host's ActionListener. Both reports are started for a result with
 * the customer id and phone number as extras. The single popup field keeps at most one menu open,
 * and setData swaps in a new list and redraws every row.
 */
package com.lorrefen.pocketaccount.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrefen.pocketaccount.R;
import com.lorrefen.pocketaccount.activities.CustomerPaymentReportActivity;
import com.lorrefen.pocketaccount.activities.CustomerSalesReportActivity;
import com.lorrefen.pocketaccount.activities.CustomersActivity;
import com.lorrefen.pocketaccount.models.CustomersInfo;
import com.lorrefen.pocketaccount.utils.PermissionUtils;

import java.util.ArrayList;

public class CustomersAdapter extends RecyclerView.Adapter<CustomersAdapter.Holder> {

    /**
     * Used both to inflate rows and to start the report, call and permission flows, so it must be
     * an Activity rather than a plain Context.
     */
    private Activity activity;
    /**
     * Held by reference, and replaced wholesale by setData; each position read in a click handler
     * is looked up in whatever list is current when the click happens.
     */
    private ArrayList<CustomersInfo> customersInfoList;
    /**
     * The most recently shown menu, kept so that a new one can dismiss it first.
     */
    private PopupMenu popup;
    /**
     * Read at click time, so it can be set before or after rows are bound; while it is null, Edit
     * and Delete do nothing.
     */
    private ActionListener actionListener;

    public CustomersAdapter(Activity activity, ArrayList<CustomersInfo> customersInfoList) {
        this.activity = activity;
        this.customersInfoList = customersInfoList;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.customers_list_item,
                parent,
                false);

        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        holder.txtCustomerName.setText(customersInfoList.get(position).getCustomerName());
        holder.txtTotalAmount.setText("Total Amount\n" + customersInfoList.get(position).getTotalAmount());
        holder.txtPaidAmount.setText("Paid Amount\n" + customersInfoList.get(position).getTotalPaid());
        // Due is computed here rather than stored: a total of 500 with 200 paid shows 300 as due.
        holder.txtDueAmount.setText("Due Amount\n" + (customersInfoList.get(position).getTotalAmount() - customersInfoList.get(position).getTotalPaid()));

        // The alternate number goes on a second line only when it is non-empty; otherwise the row
        // shows just the main number.
        if (customersInfoList.get(position).getAlternatePhoneNumber().equalsIgnoreCase(""))
            holder.txtPhoneNumbers.setText("" + customersInfoList.get(position).getPhoneNumber());
        else
            holder.txtPhoneNumbers.setText(customersInfoList.get(position).getPhoneNumber() + "\n" + customersInfoList.get(position).getAlternatePhoneNumber());

        // Concatenating with an empty string turns a null email into the text "null"; the check
        // below then hides the view in that case.
        holder.txtEmail.setText("" + customersInfoList.get(position).getEmailId());

        // Null and empty addresses both collapse the view, so a recycled row never keeps a
        // previous customer's address.
        if (customersInfoList.get(position).getAddress() != null && !customersInfoList.get(position).getAddress().equalsIgnoreCase("")) {
            holder.txtAddress.setText(customersInfoList.get(position).getAddress());
            holder.txtAddress.setVisibility(View.VISIBLE);
        } else {
            holder.txtAddress.setVisibility(View.GONE);
        }

        if (customersInfoList.get(position).getEmailId() != null && customersInfoList.get(position).getEmailId().length() > 0) {
            holder.txtEmail.setText(customersInfoList.get(position).getEmailId());
            holder.txtEmail.setVisibility(View.VISIBLE);
        } else {
            holder.txtEmail.setVisibility(View.GONE);
        }

        // The bind-time position is captured here and used again when the menu item is chosen.
        holder.txtMoreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is anchored to the tapped overflow view, so it appears next to that
                // row.
                showPopupMenu(holder.txtMoreOptions, position);
            }
        });

        // A tap anywhere on the row does the same as the Sales Report menu item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CustomerSalesReportActivity.class);
                intent.putExtra("customerId", customersInfoList.get(position).getCustomerId());
                intent.putExtra("phoneNumber", customersInfoList.get(position).getPhoneNumber());
                // REPORT_REQUEST is shared by both report screens opened from this adapter, so a
                // result handler cannot tell them apart by code.
                activity.startActivityForResult(intent, CustomersActivity.REPORT_REQUEST);
            }
        });
    }

    private void showPopupMenu(View view, final int position) {
        // Closes a menu still open from another row before a new one is built.
        if (popup != null)
            popup.dismiss();

        popup = new PopupMenu(activity, view);
        popup.inflate(R.menu.customer_menu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.salesReport:
                        Intent intent = new Intent(activity, CustomerSalesReportActivity.class);
                        intent.putExtra("customerId", customersInfoList.get(position).getCustomerId());
                        intent.putExtra("phoneNumber", customersInfoList.get(position).getPhoneNumber());
                        activity.startActivityForResult(intent, CustomersActivity.REPORT_REQUEST);
                        break;

                    case R.id.paymentReport:
                        Intent paymentIntent = new Intent(activity, CustomerPaymentReportActivity.class);
                        paymentIntent.putExtra("customerId", customersInfoList.get(position).getCustomerId());
                        paymentIntent.putExtra("phoneNumber", customersInfoList.get(position).getPhoneNumber());
                        activity.startActivityForResult(paymentIntent, CustomersActivity.REPORT_REQUEST);
                        break;

                    case R.id.call:
                        // ACTION_CALL dials directly rather than opening the dialer, so the app
                        // must hold the call phone permission; it is asked for first.
                        PermissionUtils permissionUtils = new PermissionUtils(activity);
                        // When the permission is missing, it is only requested and no call is
                        // placed; the user has to choose Call again after granting it.
                        if (permissionUtils.isPermissionGranted(Manifest.permission.CALL_PHONE)) {
                            // The number is put after a tel: scheme as it stands, so any spaces or
                            // symbols stored in it reach the call intent unchanged.
                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + customersInfoList.get(position).getPhoneNumber()));
                            activity.startActivity(callIntent);
                        } else {
                            permissionUtils.requestPermission(Manifest.permission.CALL_PHONE);
                        }
                        break;

                    case R.id.edit:
                        // Editing and deleting happen in the host; the adapter only reports which
                        // customer was chosen.
                        if (actionListener != null)
                            actionListener.onEdit(customersInfoList.get(position));
                        break;

                    case R.id.delete:
                        if (actionListener != null)
                            actionListener.onDelete(customersInfoList.get(position).getCustomerName(), customersInfoList.get(position).getCustomerId());
                        break;
                }

                return false;
            }
        });
        popup.show();
    }

    @Override
    public int getItemCount() {
        return customersInfoList.size();
    }

    /**
     * Looks up the row's views once on creation, so binding only sets text and visibility.
     */
    class Holder extends RecyclerView.ViewHolder {
        private CardView mainCard;
        private TextView txtCustomerName, txtTotalAmount, txtPaidAmount, txtDueAmount, txtPhoneNumbers, txtEmail, txtAddress, txtMoreOptions;

        public Holder(@NonNull View itemView) {
            super(itemView);

            mainCard = itemView.findViewById(R.id.mainCard);
            txtCustomerName = itemView.findViewById(R.id.txtCustomerName);
            txtTotalAmount = itemView.findViewById(R.id.txtTotalAmount);
            txtPaidAmount = itemView.findViewById(R.id.txtPaidAmount);
            txtDueAmount = itemView.findViewById(R.id.txtDueAmount);
            txtPhoneNumbers = itemView.findViewById(R.id.txtPhoneNumbers);
            txtEmail = itemView.findViewById(R.id.txtEmail);
            txtAddress = itemView.findViewById(R.id.txtAddress);
            txtMoreOptions = itemView.findViewById(R.id.txtMoreOption);
        }
    }

    /**
     * Swaps in a new list and redraws every row, so it suits full reloads rather than single-item
     * changes.
     */
    public void setData(ArrayList<CustomersInfo> customersInfoList) {
        this.customersInfoList = customersInfoList;
        notifyDataSetChanged();
    }

    /**
     * Implemented by the host screen to perform edit and delete for the chosen customer.
     */
    public interface ActionListener {
        void onEdit(CustomersInfo customersInfo);

        void onDelete(String customerName, long customerId);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
