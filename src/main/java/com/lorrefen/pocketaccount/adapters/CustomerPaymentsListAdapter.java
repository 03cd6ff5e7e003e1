/*
 * Shows payment rows as cards with the sale title, date, remarks, a horizontal strip of receipt
 * images and the sale's total, paid and outstanding amounts. Each row's selection is kept on its
 * PaymentData's selected flag and counted in selectedCount. A long press or openSelection starts
 * an action mode, whose callback turns on multiSelect and stores actionMode; ending that mode
 * clears every flag. Each row also has a popup menu to edit, delete or share it. Both delete paths
 * go through showDeleteConfirmation, which updates the sale and removes the payment through
 * DbHelper, then drops the rows and the cached receipt adapters.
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
import android.widget.TextView;
import android.widget.Toast;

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
import com.lorrefen.pocketaccount.activities.CustomerPaymentReportActivity;
import com.lorrefen.pocketaccount.database.DbHelper;
import com.lorrefen.pocketaccount.models.PaymentData;
import com.lorrefen.pocketaccount.utils.AppData;
import com.lorrefen.pocketaccount.utils.CommonAlert;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class CustomerPaymentsListAdapter extends RecyclerView.Adapter<CustomerPaymentsListAdapter.PaymentHolder> {

    /**
     * Used for inflating, resources and dialogs, and cast to AppCompatActivity to start action
     * mode, so it must be an AppCompatActivity.
     */
    private Activity activity;
    private ArrayList<PaymentData> paymentDataList;
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode; null means no multi-select
     * session is running.
     */
    private ActionMode actionMode;
    private boolean multiSelect;
    /**
     * Number of rows flagged selected while in action mode; shown in the action mode title and
     * checked before deleting from it.
     */
    private int selectedCount = 0;
    /**
     * One cached receipt adapter per row position, built lazily on first bind; its length follows
     * the list size at construction, setData and deletion.
     */
    private ReceiptImagesAdapter[] receiptImagesAdapters;
    /**
     * The most recent popup menu, kept so a new one can dismiss it and only one stays open.
     */
    private PopupMenu popup;
    private DbHelper dbHelper;
    /**
     * Used as the share target when isFromCustomer is true; otherwise each row's own phone number
     * is used.
     */
    private String phoneNumber;
    private boolean isFromCustomer;

    public CustomerPaymentsListAdapter(Activity activity, ArrayList<PaymentData> paymentDataList,
                                       String phoneNumber, boolean isFromCustomer) {
        this.activity = activity;
        this.paymentDataList = paymentDataList;
        this.phoneNumber = phoneNumber;
        this.isFromCustomer = isFromCustomer;
        dbHelper = DbHelper.getInstance(activity);
        // The cache length follows the list handed in; a later size change needs setData to resize
        // it.
        receiptImagesAdapters = new ReceiptImagesAdapter[this.paymentDataList.size()];
    }

    @NonNull
    @Override
    public PaymentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.payments_list_item,
                parent, false);
        return new PaymentHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentHolder paymentHolder, final int position) {
        PaymentData data = paymentDataList.get(position);
        paymentHolder.txtCustomerName.setText(data.getCustomerName());
        paymentHolder.txtSalesTitle.setText(data.getSaleTitle());

        paymentHolder.txtPaymentDate.setText("Payment Date : " +
                AppData.getInstance().getReadableFormattedDate(data.getPaymentDate()));
        // A null or empty remark hides the remark view, so an earlier row's text never shows on a
        // reused holder.
        if (data.getRemark() == null || data.getRemark().length() == 0) {
            paymentHolder.txtRemarks.setVisibility(View.GONE);
        } else {
            paymentHolder.txtRemarks.setVisibility(View.VISIBLE);
            paymentHolder.txtRemarks.setText(data.getRemark());
        }

        if (data.getReceipts() == null || data.getReceipts().size() == 0) {
            paymentHolder.receiptsRecycler.setVisibility(View.GONE);
        } else {
            paymentHolder.receiptsRecycler.setVisibility(View.VISIBLE);
        }

        //summary
        paymentHolder.txtTotalAmount.setText("Total Sale\n" + data.getTotalAmount());
        paymentHolder.txtTotalPaid.setText("Total Paid\n" + data.getTotalPaidAmount());
        // Outstanding is worked out for display only, for example 1000 total and 400 paid shows
        // 600.
        paymentHolder.txtOutstanding.setText("Outstanding\n" +
                (data.getTotalAmount() - data.getTotalPaidAmount()));
        System.out.println(">>> payment::::" + data.getPayment());
        paymentHolder.txtPayment.setText("Payment : " + data.getPayment());

        // An empty list gives an array of length zero, and then no receipt adapter is set.
        if (receiptImagesAdapters != null && receiptImagesAdapters.length > 0) {
            // On first bind of a position, an adapter is built for that row's receipts without the
            // flag that the constructor's third argument sets, then reused on later binds.
            if (receiptImagesAdapters[position] == null) {
                receiptImagesAdapters[position] = new ReceiptImagesAdapter(activity, data.getReceipts(), false);
                paymentHolder.receiptsRecycler.setAdapter(receiptImagesAdapters[position]);
            } else {
                // recycled holders may still carry another row's adapter
                paymentHolder.receiptsRecycler.setAdapter(receiptImagesAdapters[position]);
                receiptImagesAdapters[position].notifyDataSetChanged();
            }
        }

        paymentHolder.mainSelectableCard.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only the first long press starts selection; once multiSelect is on it returns
                // false, and single clicks toggle rows instead.
                if (!multiSelect) {
                    ((AppCompatActivity) activity).startSupportActionMode(actionModeCallbacks);
                    paymentDataList.get(position).setSelected(true);
                    selectedCount++;
                    if (actionMode != null) {
                        actionMode.setTitle(selectedCount + " Selected");
                    }
                    notifyDataSetChanged();
                    return true;
                }
                return false;
            }
        });

        paymentHolder.mainSelectableCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside multi-select a plain click does nothing; inside it, each click flips the
                // row's flag and moves the count up or down by one.
                if (multiSelect) {
                    paymentDataList.get(position).setSelected(!paymentDataList.get(position).isSelected());
                    if (paymentDataList.get(position).isSelected()) {
                        selectedCount++;
                    } else {
                        selectedCount--;
                    }
                    if (actionMode != null) {
                        actionMode.setTitle(selectedCount + " Selected");
                    }

                    notifyDataSetChanged();
                }
            }
        });

        // The color is set on every bind, both ways, because holders are reused across selected
        // and unselected rows.
        if (paymentDataList.get(position).isSelected()) {
            paymentHolder.mainSelectableCard.setCardBackgroundColor(activity.getResources().getColor(R.color.green_trans));
        } else {
            paymentHolder.mainSelectableCard.setCardBackgroundColor(activity.getResources().getColor(android.R.color.white));
        }

        paymentHolder.txtMoreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(paymentHolder.txtMoreOptions, position);
            }
        });
    }

    /**
     * Builds a new popup for the tapped row's three-dots view and shows it; the position is the
     * one captured when the row was bound.
     */
    private void showPopupMenu(View view, final int position) {
        if (popup != null) {
            popup.dismiss();
        }
        popup = new PopupMenu(activity, view);
        //inflating menu from xml resource
        popup.inflate(R.menu.payment_report_menu);
        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The menu click returns false in all cases; each case reads the row at the
                // captured position.
                switch (item.getItemId()) {
                    case R.id.edit:
                        // Opens the payment editor with this row and an edit flag; the
                        // PAYMENT_ADDED request code lets the report activity handle the result.
                        Intent intent = new Intent(activity, AddPaymentActivity.class);
                        // The row object is handed over as a Serializable.
                        intent.putExtra("paymentData", paymentDataList.get(position));
                        intent.putExtra("isEdit", true);
                        activity.startActivityForResult(intent, CustomerPaymentReportActivity.PAYMENT_ADDED);
                        break;

                    case R.id.delete:
                        // Marks only this row, so the delete loop in showDeleteConfirmation
                        // removes just it; if the dialog closes outside action mode, the dismiss
                        // listener clears the flag again.
                        paymentDataList.get(position).setSelected(true);
                        showDeleteConfirmation();
                        break;

                    case R.id.shareOnWhatsApp:
                        // Each stored receipt string is parsed to a Uri so the images can go with
                        // the shared message.
                        ArrayList<Uri> receipts = new ArrayList<>();
                        for (int i = 0; i < paymentDataList.get(position).getReceipts().size(); i++) {
                            receipts.add(Uri.parse(paymentDataList.get(position).getReceipts().get(i)));
                        }

                        double outstanding = paymentDataList.get(position).getTotalAmount() -
                                paymentDataList.get(position).getTotalPaidAmount();
                        // The amounts are wrapped in asterisks in the message. For example, 1000
                        // total and 400 paid gives a due line of 600.0.
                        String message = "\nPayment Reference : " + paymentDataList.get(position).getSaleTitle();
                        message += "\n\n*Total Amount : " + paymentDataList.get(position).getTotalAmount() + "*";
                        message += "\n*Total Paid Amount : " + paymentDataList.get(position).getTotalPaidAmount() + "*";
                        message += "\n*Total Due Amount : " + outstanding + "*";
                        try {
                            // In the customer view every row belongs to the same customer, so the
                            // adapter's number is used; otherwise the row's own number is used.
                            AppData.getInstance().shareItem(activity, isFromCustomer ? phoneNumber :
                                    paymentDataList.get(position).getPhoneNumber(), message, receipts);
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                return false;
            }
        });
        //displaying the popup
        popup.show();
    }

    @Override
    public int getItemCount() {
        return paymentDataList.size();
    }

    /**
     * Replacing the list also replaces the receipt adapter cache with an empty one of the new
     * size, so cached adapters never point at old rows.
     */
    public void setData(ArrayList<PaymentData> paymentDataList) {
        this.paymentDataList = paymentDataList;
        receiptImagesAdapters = new ReceiptImagesAdapter[paymentDataList.size()];
        notifyDataSetChanged();
    }

    /**
     * Starts action mode with no rows marked, so the title reads "0 Selected"; it does nothing if
     * a session is already running.
     */
    public void openSelection() {
        if (!multiSelect) {
            ((AppCompatActivity) activity).startSupportActionMode(actionModeCallbacks);
            if (actionMode != null) {
                actionMode.setTitle(selectedCount + " Selected");
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the row views once. It hides the customer name when the adapter shows one
     * customer's payments, and sets a horizontal layout for the receipt list.
     */
    class PaymentHolder extends RecyclerView.ViewHolder {

        private CardView mainSelectableCard;
        private TextView txtCustomerName, txtSalesTitle, txtPaymentDate, txtPayment, txtTotalAmount,
                txtTotalPaid, txtOutstanding, txtRemarks, txtMoreOptions;
        private RecyclerView receiptsRecycler;

        public PaymentHolder(@NonNull View itemView) {
            super(itemView);
            mainSelectableCard = itemView.findViewById(R.id.mainSelectableCard);
            txtCustomerName = itemView.findViewById(R.id.txtCustomerName);
            txtSalesTitle = itemView.findViewById(R.id.txtSalesTitle);
            txtPaymentDate = itemView.findViewById(R.id.txtPaymentDate);
            txtPayment = itemView.findViewById(R.id.txtPayment);
            txtTotalAmount = itemView.findViewById(R.id.txtTotal);
            txtTotalPaid = itemView.findViewById(R.id.txtTotalPaid);
            txtOutstanding = itemView.findViewById(R.id.txtRemaining);
            txtRemarks = itemView.findViewById(R.id.txtRemarks);
            txtMoreOptions = itemView.findViewById(R.id.txtMoreOption);
            receiptsRecycler = itemView.findViewById(R.id.receiptsRecycler);

            if (isFromCustomer) {
                txtCustomerName.setVisibility(View.GONE);
            }

            receiptsRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        }
    }

    /**
     * Drives the selection session: it turns on multiSelect and adds one always-shown Delete item
     * on creation, and resets all selection state when the mode ends.
     */
    private ActionMode.Callback actionModeCallbacks = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            multiSelect = true;
            menu.add("Delete");
            // Delete is the only item added, so it sits at index 0 and every action click is
            // treated as delete.
            MenuItem deleteItem = menu.getItem(0);
            deleteItem.setIcon(R.drawable.icn_delete);
            deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            actionMode = mode;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed, since it is fully
            // built in onCreateActionMode.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // With nothing selected it shows an alert instead of the confirmation dialog.
            if (selectedCount == 0) {
                new CommonAlert(activity).showAlert("Alert", "Please select at least one sale to perform this action.", false);
            } else {
                showDeleteConfirmation();
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Ending the mode resets the flag, count and reference, and unmarks every row so no
            // highlight or pending delete is left.
            multiSelect = false;
            selectedCount = 0;
            actionMode = null;
            for (int i = 0; i < paymentDataList.size(); i++) {
                paymentDataList.get(i).setSelected(false);
            }
            notifyDataSetChanged();
        }
    };

    /**
     * Deletes every row flagged selected once the user confirms. Cancel ends action mode, and the
     * dismiss listener unmarks popup-marked rows.
     */
    private void showDeleteConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to delete selected item(s)?");
        builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.out.println(">>>> paylistSize::::" + paymentDataList.size());
                // Walks backward so that removing index i does not shift the rows not yet visited.
                for (int i = paymentDataList.size() - 1; i >= 0; i--) {
                    if (paymentDataList.get(i).isSelected()) {
                        PaymentData paymentData = dbHelper.getPayment(paymentDataList.get(i).getPaymentId());
                        if (paymentData != null) {
                            // The sale's paid total minus this payment becomes the new paid
                            // figure, for example 700 paid with a 200 payment gives 500.
                            double paymentDue = dbHelper.getTotalPaidOfSale(paymentData.getSalesId()) -
                                    paymentData.getPayment();
                            String saleTitle = null;
                            long salesId = paymentDataList.get(i).getSalesId();
                            // Only when this is the sale's first payment is the title rebuilt: the
                            // part before the first "=>" plus "=>0)", so "Rent (1=>250)" becomes
                            // "Rent (1=>0)". Otherwise null is passed.
                            if (dbHelper.getFirstPaymentIdOfSale(paymentDataList.get(i).getSalesId()) == paymentDataList.get(i).getPaymentId()) {
                                saleTitle = dbHelper.getTitleOfSale(salesId).split("=>")[0] + "=>0)";
                            }
                            // The sale is updated before the payment row is deleted, and the list
                            // entry is removed last.
                            dbHelper.updatePaymentInSale(saleTitle, paymentDue, paymentData.getSalesId());
                            dbHelper.deletePayment(paymentDataList.get(i).getPaymentId());
                            paymentDataList.remove(i);
                            Toast.makeText(activity, "Payment(s) deleted successfully.", Toast.LENGTH_LONG).show();
                        } else {
                            // When the payment is not found in the database, the row stays in the
                            // list and stays flagged.
                            Toast.makeText(activity, "Problem occurred.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // On the report screen, the activity is flagged and asked to fetch its data again
                // so it reflects the deletion.
                if (activity instanceof CustomerPaymentReportActivity) {
                    ((CustomerPaymentReportActivity) activity).isUpdateCustomers = true;
                    ((CustomerPaymentReportActivity) activity).fetchData();
                }
                dialog.dismiss();
                // Removals shift the rows, so the cached receipt adapters are dropped with their
                // old positions.
                receiptImagesAdapters = new ReceiptImagesAdapter[paymentDataList.size()];
                notifyDataSetChanged();
                // Finishing action mode runs onDestroyActionMode, which clears the count and any
                // leftover flags.
                if (actionMode != null) {
                    actionMode.finish();
                }

            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (actionMode != null) {
                    // Cancelling also ends action mode, which drops the selection.
                    actionMode.finish();
                }

            }
        });

        // Outside action mode, a row marked from the popup is unmarked when the dialog closes.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (actionMode == null) {
                    for (int i = 0; i < paymentDataList.size(); i++) {
                        paymentDataList.get(i).setSelected(false);
                    }
                }
            }
        });

        // The dialog is only built and shown while the activity is not finishing, so no window is
        // opened for a closing activity.
        if (!activity.isFinishing()) {
            AlertDialog ad = builder.create();
            ad.show();
        }
    }
}
