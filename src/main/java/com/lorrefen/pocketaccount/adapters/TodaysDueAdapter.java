/*
 * Lists customers who have payments due, one card per customer, each with a nested list of that
 * customer's sales. onBindViewHolder fills each card with the name and the total, paid and due
 * amounts. It hands the customer's sale list to a per-row DueSalesAdapter, kept in an array
 * indexed by position, and wires row clicks to open the sales report. A per-row options menu built
 * in showPopupMenu can call the customer, open the payment or sales report, or share a summary of
 * every sale with receipt attachments through AppData.shareItem. setData swaps the list and
 * rebuilds the adapter cache.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrefen.pocketaccount.R;
import com.lorrefen.pocketaccount.activities.CustomerPaymentReportActivity;
import com.lorrefen.pocketaccount.activities.CustomerSalesReportActivity;
import com.lorrefen.pocketaccount.models.CustomersInfo;
import com.lorrefen.pocketaccount.models.SalesData;
import com.lorrefen.pocketaccount.utils.AppData;
import com.lorrefen.pocketaccount.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class TodaysDueAdapter extends RecyclerView.Adapter<TodaysDueAdapter.Holder> {
    private Activity activity;
    private ArrayList<CustomersInfo> todaysDueList;
    /**
     * Only the most recently opened options menu is held, so opening a new one can dismiss the
     * previous one first.
     */
    private PopupMenu popup;
    /**
     * Cache of nested sale adapters with one slot per customer. Its length must match
     * todaysDueList because onBindViewHolder indexes it by position, which is why both the
     * constructor and setData allocate it from the list size.
     */
    private DueSalesAdapter[] dueSalesAdapters;

    public TodaysDueAdapter(Activity activity, ArrayList<CustomersInfo> todaysDueList) {
        this.activity = activity;
        this.todaysDueList = todaysDueList;
        dueSalesAdapters = new DueSalesAdapter[todaysDueList.size()];
    }

    /**
     * Replaces the list, drops every cached sale adapter and redraws all rows, so each row builds
     * a fresh DueSalesAdapter from the new data on its next bind.
     */
    public void setData(ArrayList<CustomersInfo> todaysDueList)  {
        this.todaysDueList = todaysDueList;
        dueSalesAdapters = new DueSalesAdapter[todaysDueList.size()];
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.todays_due_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position) {
        holder.txtCustomerName.setText(todaysDueList.get(position).getCustomerName());

        double totalAmount = todaysDueList.get(position).getTotalAmount();
        double totalPaid = todaysDueList.get(position).getTotalPaid();
        holder.txtTotalAmount.setText("Total Amount\n" + totalAmount);
        holder.txtPaidAmount.setText("Total Paid\n" + totalPaid);
        // Due is derived rather than read: a total of 500.0 with 200.0 paid shows "Total
        // Due\n300.0", since the doubles are concatenated in their default string form.
        holder.txtDueAmount.setText("Total Due\n" + (totalAmount - totalPaid));

        holder.txtMoreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time selects which customer the menu acts on.
                showPopupMenu(holder.txtMoreOptions, position);
            }
        });

        // one cached sales adapter per row
        if(dueSalesAdapters[position] == null){
            // Built from the customer's sale list on the first bind of this position and reused on
            // later binds, so a recycled holder gets the existing adapter back instead of a new
            // one.
            dueSalesAdapters[position] = new DueSalesAdapter(todaysDueList.get(position).getSalesDataList());
        }
        holder.dueSalesRecycler.setAdapter(dueSalesAdapters[position]);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CustomerSalesReportActivity.class);
                intent.putExtra("customerId", todaysDueList.get(position).getCustomerId());
                activity.startActivity(intent);
            }
        });

        // The same sales-report navigation is set on dummyClickable as on the whole row, so a
        // click landing on either opens the report for this customer.
        holder.dummyClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CustomerSalesReportActivity.class);
                intent.putExtra("customerId", todaysDueList.get(position).getCustomerId());
                activity.startActivity(intent);
            }
        });

    }

    /**
     * Dismisses any menu still open from another row before inflating a new one anchored to the
     * tapped view. Every item handler reads the customer at the captured position.
     */
    private void showPopupMenu(View view, final int position) {
        if(popup != null){
            popup.dismiss();
        }
        popup = new PopupMenu(activity, view);
        popup.inflate(R.menu.home_report_menu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.call:{
                        // ACTION_CALL dials at once and needs the call-phone permission granted at
                        // runtime, so it is asked for first and the user calls again once granted.
                        PermissionUtils permissionUtils = new PermissionUtils(activity);
                        if (permissionUtils.isPermissionGranted(Manifest.permission.CALL_PHONE)) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+todaysDueList.get(position).getPhoneNumber()));
                            activity.startActivity(intent);
                        } else {
                            permissionUtils.requestPermission(Manifest.permission.CALL_PHONE);
                        }
                        break;
                    }
                    case R.id.paymentReport:{
                        Intent intent = new Intent(activity, CustomerPaymentReportActivity.class);
                        intent.putExtra("customerId", todaysDueList.get(position).getCustomerId());
                        // The payment report receives the phone number as well as the customer id,
                        // while the sales report gets only the id.
                        intent.putExtra("phoneNumber", todaysDueList.get(position).getPhoneNumber());
                        activity.startActivity(intent);
                        break;
                    }
                    case R.id.salesReport:{
                        Intent intent = new Intent(activity, CustomerSalesReportActivity.class);
                        intent.putExtra("customerId", todaysDueList.get(position).getCustomerId());
                        activity.startActivity(intent);
                        break;
                    }
                    case R.id.sendWhatsApp: {

                        ArrayList<SalesData> salesDataList = todaysDueList.get(position).getSalesDataList();
                        String message = "";
                        double totalAmount = 0;
                        double totalPaid = 0;
                        ArrayList<Uri> attachmentUri = new ArrayList<>();

                        // Builds one block per sale, numbered from 1, in WhatsApp markup where
                        // asterisks mark bold and triple backticks mark monospace, while summing
                        // the sale and paid totals. Each sale's receipt strings are parsed into
                        // URIs for attachment; a null or empty receipt list adds none.
                        for(int index = 0; index < salesDataList.size(); index++){
                            message += "\n```*TRANSACTION "+(index+1)+":-*```\n*Reference Number : "+ salesDataList.get(index).getSaleTitle()+"*\n";
                            message += "*Due Date : "+ AppData.getInstance().getReadableFormattedDate(salesDataList.get(index).getDueDate()) + "*";
                            double saleTotal = salesDataList.get(index).getGrandTotal();
                            double paidAmount = salesDataList.get(index).getPaidAmount();
                            double dueAmount = salesDataList.get(index).getDueAmount();
                            message += "\n*Sale Amount : "+saleTotal+"*";
                            message += "\n*Paid Amount: "+paidAmount+"*";
                            message += "\n*Due Amount: "+dueAmount+"*\n";

                            totalAmount += saleTotal;
                            totalPaid += paidAmount;

                            if(salesDataList.get(index).getReceipts() != null){
                                if(salesDataList.get(index).getReceipts().size() > 0){
                                    for(int rIndex=0; rIndex < salesDataList.get(index).getReceipts().size(); rIndex++){
                                        attachmentUri.add(Uri.parse(salesDataList.get(index).getReceipts().get(rIndex)));
                                    }
                                }
                            }

                        }
                        // The summary due is total sales minus total paid. With sales of 300 and
                        // 200 and payments of 100 and 0 it reads 400.0, computed apart from each
                        // sale's own getDueAmount.
                        message += "\n\n```Summary:-```";
                        message += "\n*Total Sale: "+ totalAmount +"*";
                        message += "\n*Total Paid: "+ totalPaid +"*";
                        message += "\n*Total Due: "+ (totalAmount -totalPaid) +"*";

                        // Failures from shareItem are only printed, so the menu click still
                        // finishes normally.
                        try {
                            AppData.getInstance().shareItem(activity, todaysDueList.get(position).getPhoneNumber(), message, attachmentUri);
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                }
                return false;
            }
        });
        popup.show();
    }

    @Override
    public int getItemCount() {
        return todaysDueList.size();
    }

    /**
     * Looks up the card's views once per holder. The nested sales list gets its vertical layout
     * manager here, so binding only needs to set its adapter.
     */
    class Holder extends RecyclerView.ViewHolder{
        private TextView txtCustomerName, txtDueAmount, txtPaidAmount, txtTotalAmount, txtMoreOptions;
        private RecyclerView dueSalesRecycler;
        private CardView mainCard;
        private RelativeLayout dummyClickable;
        public Holder(@NonNull View itemView) {
            super(itemView);

            mainCard = itemView.findViewById(R.id.mainCard);
            txtCustomerName = itemView.findViewById(R.id.txtCustomerName);
            txtTotalAmount = itemView.findViewById(R.id.txtTotalAmount);
            txtDueAmount = itemView.findViewById(R.id.txtDueAmount);
            txtPaidAmount = itemView.findViewById(R.id.txtPaidAmount);
            txtMoreOptions = itemView.findViewById(R.id.txtMoreOption);
            dueSalesRecycler = itemView.findViewById(R.id.salesRecycler);
            dummyClickable = itemView.findViewById(R.id.dummyClickable);
            dueSalesRecycler.setLayoutManager(new LinearLayoutManager(activity));
        }
    }
}
