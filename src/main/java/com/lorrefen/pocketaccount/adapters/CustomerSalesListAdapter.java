/*
 * Shows one customer's sales as cards and turns taps, long presses and a per-card popup menu into
 * edit, payment, share and delete actions. Each card shows a SalesData row's title, due date,
 * amounts, optional remarks and a horizontal strip of receipt images, whose adapters are cached by
 * position. A long press or openSelection starts a support action mode; while it runs, taps toggle
 * each row's selected flag and selectedCount sets the title. Both delete paths share one
 * confirmation dialog that removes flagged rows, then ends the mode, whose teardown clears all
 * flags.
 */
package com.lorrefen.pocketaccount.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrefen.pocketaccount.R;
import com.lorrefen.pocketaccount.activities.AddPaymentActivity;
import com.lorrefen.pocketaccount.activities.AddSalesActivity;
import com.lorrefen.pocketaccount.activities.CustomerSalesReportActivity;
import com.lorrefen.pocketaccount.database.DbHelper;
import com.lorrefen.pocketaccount.models.SalesData;
import com.lorrefen.pocketaccount.utils.AppData;
import com.lorrefen.pocketaccount.utils.CommonAlert;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class CustomerSalesListAdapter extends RecyclerView.Adapter<CustomerSalesListAdapter.SalesHolder> {
    private Activity activity;
    private ArrayList<SalesData> salesDataList;
    /**
     * Replaced by the constructor argument; sent with the edit and payment intents so those
     * screens know which customer the sale belongs to.
     */
    private long customerId = -1L;
    /**
     * Number of rows flagged while the action mode is active, shown in its title; reset to 0 when
     * the mode is destroyed.
     */
    private int selectedCount = 0;
    private DbHelper dbHelper;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode, so a null check on it
     * means no selection mode is active.
     */
    private ActionMode actionMode;
    /**
     * True while the action mode is active; it decides whether a tap toggles selection and whether
     * a long press starts the mode.
     */
    private boolean multiSelect;
    /**
     * Kept so that opening a new popup can first dismiss the previous one.
     */
    private PopupMenu popup;
    /**
     * One image adapter per list position, built on first bind and reused when a recycled holder
     * is bound to that position again; the array length must match the list, so it is reallocated
     * whenever the list is replaced or rows are deleted.
     */
    private ReceiptImagesAdapter[] receiptImagesAdapters;
    private String phoneNumber;
    public CustomerSalesListAdapter(Activity activity, ArrayList<SalesData> salesDataList, String phoneNumber, long customerId) {
        this.activity = activity;
        this.salesDataList = salesDataList;
        this.customerId = customerId;
        this.phoneNumber = phoneNumber;
        dbHelper = DbHelper.getInstance(activity);
        receiptImagesAdapters = new ReceiptImagesAdapter[salesDataList.size()];
    }

    @NonNull
    @Override
    public SalesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.sales_list_item, parent, false);
        return new SalesHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SalesHolder holder, int position) {
        final SalesData salesData = salesDataList.get(position);
        holder.txtSalesTitle.setText(salesData.getSaleTitle());
        holder.txtDueDate.setText("Due Date : " + AppData.getInstance().getReadableFormattedDate(salesData.getDueDate()));
        // Both branches set visibility because holders are recycled, and a holder that last showed
        // remarks would otherwise keep them visible; remarks appear only when non-null and
        // non-empty.
        if(salesData.getRemarks() != null && salesData.getRemarks().length() != 0) {
            holder.txtRemarks.setVisibility(View.VISIBLE);
            holder.txtRemarks.setText(salesData.getRemarks());
        }else{
            holder.txtRemarks.setVisibility(View.GONE);
        }
        // A null or empty receipt list hides the image strip.
        if(salesData.getReceipts() != null && salesData.getReceipts().size() != 0) {
            holder.receiptsRecycler.setVisibility(View.VISIBLE);
        }else{
            holder.receiptsRecycler.setVisibility(View.GONE);
        }
        holder.txtTotalAmount.setText("Total Amount : " + salesData.getGrandTotal());
        holder.txtDueAmount.setText("Due Amount : " + salesData.getDueAmount());
        // Builds the receipt adapter once per position; later binds of the same position attach
        // the cached adapter instead of building a new one.
        if(receiptImagesAdapters[position] == null) {
            receiptImagesAdapters[position] = new ReceiptImagesAdapter(activity, salesData.getReceipts(),false);
            holder.receiptsRecycler.setAdapter(receiptImagesAdapters[position]);
        }else{
            holder.receiptsRecycler.setAdapter(receiptImagesAdapters[position]);
        }

        // The card and the overlaid layout get identical long-press and click handlers, so a press
        // on either one behaves the same.
        holder.mainSelectableCard.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return handleLongClick(position);
            }
        });

        holder.dummyClickable.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return handleLongClick(position);
            }
        });

        holder.mainSelectableCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(position);
            }
        });

        holder.dummyClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(position);
            }
        });

        // Selected rows get the translucent green background and others white; the else branch
        // resets recycled holders that were last drawn as selected.
        if(salesDataList.get(position).isSelected()) {
            holder.mainSelectableCard.setCardBackgroundColor(activity.getResources().getColor(R.color.green_trans));

        }else{
            holder.mainSelectableCard.setCardBackgroundColor(activity.getResources().getColor(android.R.color.white));
        }

        holder.txtMoreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(holder.txtMoreOptions, position);
            }
        });
    }

    /**
     * Does nothing outside selection mode. Example: with row 2 selected and the count at 1,
     * tapping row 4 selects it and the title becomes "2 Selected"; tapping row 2 again clears it
     * and the count returns to 1.
     */
    private void handleClick(int position) {
        if(multiSelect) {
            salesDataList.get(position).setSelected(!salesDataList.get(position).isSelected());
            if(salesDataList.get(position).isSelected())
                selectedCount++;
            else
                selectedCount--;

            if(actionMode != null)
                actionMode.setTitle(selectedCount + " Selected");
            notifyItemChanged(position);
        }
    }

    /**
     * Starts selection mode and selects the pressed row; returning true consumes the long press so
     * no click follows. Once the mode is active it returns false and changes nothing, so further
     * rows are chosen by tapping.
     */
    private boolean handleLongClick(int position) {
        if(!multiSelect) {
            ((AppCompatActivity) activity).startSupportActionMode(actionModeCallbacks);
            salesDataList.get(position).setSelected(true);
            selectedCount++;
            // actionMode is assigned in onCreateActionMode; the null check skips the title when no
            // mode was started.
            if (actionMode != null)
                actionMode.setTitle(selectedCount + " Selected");
            notifyItemChanged(position);
            return true;
        }
        return false;
    }

    /**
     * Builds a fresh popup for the tapped row; the row's SalesData is read once here and used by
     * every menu action.
     */
    private void showPopupMenu(View view, int position) {
        if(popup != null)
            popup.dismiss();
        popup = new PopupMenu(activity, view);
        popup.inflate(R.menu.sales_report_menu);
        final SalesData salesData = salesDataList.get(position);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.edit:
                        // The edit screen receives the whole SalesData along with the customer id
                        // and an edit flag.
                        Intent salesIntent = new Intent(activity, AddSalesActivity.class);
                        salesIntent.putExtra("customerId",customerId);
                        salesIntent.putExtra("salesData", salesData);
                        salesIntent.putExtra("isEdit", true);
                        // SALES_ADDED is shared with the payment screen, so the host handles
                        // both results the same way.
                        activity.startActivityForResult(salesIntent, CustomerSalesReportActivity.SALES_ADDED);
                        break;
                    case R.id.shareOnWhatsApp:
                        // Each receipt string is parsed as a Uri and shared together with a text
                        // summary of the sale's total, paid and due amounts.
                        ArrayList<Uri> imageList = new ArrayList<>();
                        for (int i = 0; i < salesData.getReceipts().size(); i++) {
                            imageList.add(Uri.parse(salesData.getReceipts().get(i)));
                        }
                        String msgToSend ="\nSale Reference : " + salesData.getSaleTitle();
                        msgToSend += "\n\n*Total Sales Amount : " + salesData.getGrandTotal() + "*";
                        msgToSend += "\n*Total Paid Amount : " + salesData.getPaidAmount() + "*";
                        msgToSend += "\n*Total Due Amount : " + salesData.getDueAmount() + "*";
                        // Share failures are only printed, and the menu action still completes.
                        try {
                            AppData.getInstance().shareItem(activity, phoneNumber, msgToSend, imageList);
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;

                    case R.id.makePayment:
                        // Opens the payment screen with the sale's id, totals and title so it can
                        // record a payment against this sale.
                        Intent paymentIntent = new Intent(activity, AddPaymentActivity.class);
                        paymentIntent.putExtra("saleId",salesData.getSalesId());
                        paymentIntent.putExtra("grandTotal", salesData.getGrandTotal());
                        paymentIntent.putExtra("paidAmount", salesData.getPaidAmount());
                        paymentIntent.putExtra("dueAmount", salesData.getDueAmount());
                        paymentIntent.putExtra("customerId",customerId);
                        paymentIntent.putExtra("saleTitle",salesData.getSaleTitle());
                        paymentIntent.putExtra("isFromSale", true);
                        activity.startActivityForResult(paymentIntent, CustomerSalesReportActivity.SALES_ADDED);
                        break;

                    case R.id.delete:
                        // Marks only this row and reuses the bulk-delete dialog. If the user
                        // cancels, the flag is cleared when the dialog closes.
                        salesDataList.get(position).setSelected(true);
                        showDeleteConfirmation();
                        break;
                }
                return false;
            }
        });
        popup.show();
    }

    @Override
    public int getItemCount() {
        return salesDataList.size();
    }

    /**
     * Replaces the whole list, reallocates the receipt adapter cache to the new length and redraws
     * every row; selection state comes from the flags on the SalesData objects passed in.
     */
    public void setData(ArrayList<SalesData> salesDataList) {
        this.salesDataList = salesDataList;
        receiptImagesAdapters = new ReceiptImagesAdapter[salesDataList.size()];
        notifyDataSetChanged();
    }

    /**
     * Holds one card's views; the receipt strip gets its horizontal LinearLayoutManager once, when
     * the holder is created.
     */
    class SalesHolder extends RecyclerView.ViewHolder {
        private CardView mainSelectableCard;
        private RelativeLayout dummyClickable;
        private TextView txtSalesTitle;
        private TextView txtDueDate;
        private TextView txtTotalAmount;
        private TextView txtDueAmount;
        private TextView txtRemarks;
        private RecyclerView receiptsRecycler;
        private TextView txtMoreOptions;
        public SalesHolder(@NonNull View itemView) {
            super(itemView);

            mainSelectableCard = itemView.findViewById(R.id.mainSelectableCard);
            dummyClickable = itemView.findViewById(R.id.dummyClickable);
            txtSalesTitle = itemView.findViewById(R.id.txtSalesTitle);
            txtDueDate = itemView.findViewById(R.id.txtDueDate);
            txtTotalAmount = itemView.findViewById(R.id.txtAmount);
            txtDueAmount = itemView.findViewById(R.id.txtAmountDue);
            txtRemarks = itemView.findViewById(R.id.txtRemarks);
            receiptsRecycler = itemView.findViewById(R.id.receiptsRecycler);
            txtMoreOptions = itemView.findViewById(R.id.txtMoreOption);
            receiptsRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        }
    }

    /**
     * Starts selection mode without selecting any row, so the title shows the current count,
     * normally "0 Selected"; does nothing when the mode is already active.
     */
    public void openSelection() {
        if(!multiSelect) {
            ((AppCompatActivity) activity).startSupportActionMode(actionModeCallbacks);
            if (actionMode != null)
                actionMode.setTitle(selectedCount + " Selected");
            notifyDataSetChanged();
        }
    }

    /**
     * Confirms, then deletes every row whose selected flag is set, whether the flag came from taps
     * in selection mode or from the popup's delete item.
     */
    private void showDeleteConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to delete selected items?");
        builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Walks the list from the end so that removing index i never shifts rows not yet
                // visited. Example: with five rows and rows 1 and 3 selected, index 3 is removed
                // first, and index 1 still names the same row when the loop reaches it. Each
                // sale's payments are deleted before the sale itself.
                for(int i = salesDataList.size() - 1; i >= 0; i--) {
                    if(salesDataList.get(i).isSelected()) {
                        dbHelper.deletePaymentsOfSales(salesDataList.get(i).getSalesId());
                        dbHelper.deleteSales(salesDataList.get(i).getSalesId());
                        salesDataList.remove(i);
                    }
                }

                // When the host is the sales report screen, customers are flagged for update and
                // that screen reloads its data.
                if(activity instanceof CustomerSalesReportActivity) {
                    ((CustomerSalesReportActivity) activity).isUpdateCustomers = true;
                    ((CustomerSalesReportActivity) activity).fetchData();
                }

                dialog.dismiss();
                // Removals shift the rows, so the cached receipt adapters are dropped with their
                // old positions.
                receiptImagesAdapters = new ReceiptImagesAdapter[salesDataList.size()];
                notifyDataSetChanged();
                // Finishing the mode runs onDestroyActionMode, which resets multiSelect,
                // selectedCount and any remaining flags and redraws the list.
                if(actionMode != null)
                    actionMode.finish();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // A cancel also ends selection mode, which drops the selection.
                if(actionMode != null)
                    actionMode.finish();
            }
        });

        // Outside selection mode, a row marked from the popup is unmarked when the dialog closes.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if(actionMode == null) {
                    for(int i = 0; i < salesDataList.size(); i++) {
                        salesDataList.get(i).setSelected(false);
                    }
                }
            }
        });

        // The dialog is shown only while the activity is not finishing, since a closing window
        // cannot host it.
        if(!activity.isFinishing())
            builder.create().show();
    }

    /**
     * Callbacks for the selection action bar, whose single menu item, added at index 0, is Delete.
     */
    private ActionMode.Callback actionModeCallbacks = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            multiSelect = true;
            menu.add("Delete");
            MenuItem item = menu.getItem(0);
            item.setIcon(R.drawable.icn_delete);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            actionMode = mode;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Any item click lands here and Delete is the only item; with nothing selected, an
            // alert is shown instead of the confirmation dialog.
            if(selectedCount == 0)
                new CommonAlert(activity).showAlert("Alert", "Please select at least one sale to perform this action.", false);
            else
                showDeleteConfirmation();
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            multiSelect = false;
            selectedCount = 0;
            actionMode = null;
            for(int i = 0; i < salesDataList.size(); i++) {
                salesDataList.get(i).setSelected(false);
            }
            notifyDataSetChanged();
        }
    };
}
