/*
 * Records a new sale for a customer, or edits one passed in, and saves it through DbHelper
 * together with the payment made at the time of sale. onCreate builds the form through defineIds
 * and, when the intent carries a customerId, preloads that customer and, in edit mode, the
 * serialized SalesData. Edits to the grand total or paid amount recompute the read-only due
 * amount. Submit validates the form, fills in a due date if an amount is still owed, and writes
 * the sale and its payment. Receipt images go from a storage permission check to the camera or
 * gallery, into the temp file made by createFileForReceipt, through a square crop, and into
 * receiptsImagesList. The shared fields mFileTemp and fileUri tie those steps together, and each
 * new capture replaces them.
 */
package com.lorrefen.pocketaccount.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soundcloud.android.crop.Crop;
import com.lorrefen.pocketaccount.R;
import com.lorrefen.pocketaccount.adapters.CustomerSelectionAdapter;
import com.lorrefen.pocketaccount.adapters.ReceiptImagesAdapter;
import com.lorrefen.pocketaccount.database.DbHelper;
import com.lorrefen.pocketaccount.models.CustomersInfo;
import com.lorrefen.pocketaccount.models.PaymentData;
import com.lorrefen.pocketaccount.models.SalesData;
import com.lorrefen.pocketaccount.utils.AppData;
import com.lorrefen.pocketaccount.utils.CommonAlert;
import com.lorrefen.pocketaccount.utils.PermissionUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Implements View.OnClickListener so that one onClick handles the form's controls by comparing the
 * clicked view against the fields.
 */
public class AddSalesActivity extends AppCompatActivity implements View.OnClickListener {

    private AppCompatEditText edtSaleDate, edtReferenceNumber, edtGrandTotal, edtPaidAmount, edtDueAmount, edtDueDate, edtRemarks;
    private FrameLayout salesDateLayout, dueDateLayout;
    private RelativeLayout customerLayout;
    private Button btnAddReceipt, btnSubmit;
    /**
     * -1 means no customer chosen yet, and areAllFieldsValid refuses to submit in that state; it
     * is set from the intent or from the selection dialog.
     */
    private long customerId=-1;
    /**
     * Stays -1 for a new sale; in edit mode it holds the edited sale's id, used by updateSale and
     * by the payment-count checks.
     */
    private long saleId=-1;
    private TextView txtCustomerName, txtNoReceipt;
    private CircleImageView imgProfilePic;
    private CommonAlert commonAlert;
    private DbHelper dbHelper;
    /**
     * isEdit picks updateSale over addSale on submit; isSaleAdded turns true after any successful
     * submit and makes both the toolbar up button and back return RESULT_OK instead of
     * RESULT_CANCELED.
     */
    private boolean isEdit,isSaleAdded;
    private SalesData salesData;
    private PermissionUtils permissionUtils;
    private RecyclerView receiptRecycler;
    private ReceiptImagesAdapter receiptImagesAdapter;
    /**
     * File paths of the receipt images, newest first; this same list instance is given to
     * receiptImagesAdapter, so every change to it is followed by notifyDataSetChanged.
     */
    private ArrayList<String> receiptsImagesList;
    /**
     * Target file of the receipt being captured; the camera writes into it, gallery bytes are
     * copied into it, and the crop overwrites it.
     */
    private File mFileTemp;
    /**
     * URI form of mFileTemp, a FileProvider content URI on API 24+ and a file URI below that.
     */
    private Uri fileUri=null;
    /**
     * Request code used by openCamera; onActivityResult starts the crop when it comes back.
     */
    private static final int CAMERA_PIC_REQUEST = 1;
    /**
     * Request code used by openGallery; its result is copied into a fresh temp file before
     * cropping.
     */
    public static final int REQUEST_CODE_GALLERY = 0x2;
    public static final int REQUEST_CODE_TAKE_PICTURE= 0x3;
    public static final int REQUEST_CODE_CROP_IMAGE= 0x4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the intent only after defineIds, because setSalesData and setCustomer write into
        // the views and the adapter created there.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sales);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
       getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Sale");
        // Same result handling as onBackPressed, so leaving by the toolbar arrow also reports
        // whether a sale was saved.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSaleAdded) {
                    setResult(Activity.RESULT_OK);
                } else {
                    setResult(Activity.RESULT_CANCELED);
                }
                finish();
            }
        });

        commonAlert = new CommonAlert(this);
        dbHelper = DbHelper.getInstance(this);
        permissionUtils = new PermissionUtils(this);
        receiptsImagesList = new ArrayList<>();

        defineIds();

        // The customerId extra is the key that enables any preloading; without it the form opens
        // empty, with today's sale date.
        if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("customerId")){
            isEdit = getIntent().getExtras().getBoolean("isEdit");
            if(isEdit){
                getSupportActionBar().setTitle("Edit Sale");
                // In edit mode a serializable "salesData" extra must be present. saleId is copied
                // from it before setSalesData runs, because setSalesData uses saleId to count the
                // sale's payments.
                salesData = (SalesData) getIntent().getSerializableExtra("salesData");
                customerId = salesData.getCustomerId();
                saleId =salesData.getSalesId();
                setSalesData(salesData);
            }
            // Overrides the customerId taken from salesData, so the extra decides which customer
            // is shown and saved.
            customerId = getIntent().getExtras().getLong("customerId");
            setCustomer();
        }
    }


    /**
     * Binds the views, sets up the receipts strip and listeners, and puts today's date in the sale
     * date field; in edit mode setSalesData overwrites that date afterwards.
     */
    private void defineIds() {
        customerLayout = findViewById(R.id.customerLayout);
        salesDateLayout = findViewById(R.id.salesDateLayout);
        dueDateLayout = findViewById(R.id.dueDateLayout);
        edtSaleDate = findViewById(R.id.edtSalesDate);
        edtDueDate = findViewById(R.id.edtDueDate);
        edtReferenceNumber = findViewById(R.id.edtReferenceNumber);
        edtGrandTotal = findViewById(R.id.edtGrandTotal);
        edtPaidAmount = findViewById(R.id.edtPaidAmount);
        edtDueAmount = findViewById(R.id.edtDueAmount);
        edtDueDate = findViewById(R.id.edtDueDate);
        edtRemarks = findViewById(R.id.edtRemark);
        btnAddReceipt = findViewById(R.id.btnAddReceipt);
        btnSubmit = findViewById(R.id.btnSubmit);
        txtNoReceipt = findViewById(R.id.txtNoReceipt);
        imgProfilePic = findViewById(R.id.imgProfilePic);
        txtCustomerName = findViewById(R.id.txtCustomerName);
        receiptRecycler = findViewById(R.id.receiptsRecycler);

        // A horizontal strip shows the receipt thumbnails side by side.
        LinearLayoutManager horizontalLayoutManagaer  = new LinearLayoutManager(AddSalesActivity.this, LinearLayoutManager.HORIZONTAL, false);
        receiptRecycler.setLayoutManager(horizontalLayoutManagaer);
        receiptImagesAdapter = new ReceiptImagesAdapter(this,receiptsImagesList,true);
        receiptRecycler.setAdapter(receiptImagesAdapter);


        // Removing the key listener stops typing into these three fields. The dates then come only
        // from the pickers and the due amount only from calculateAmounts, while taps still reach
        // onClick.
        edtSaleDate.setKeyListener(null);
        edtDueDate.setKeyListener(null);
        edtDueAmount.setKeyListener(null);

        edtDueDate.setOnClickListener(this);
        edtSaleDate.setOnClickListener(this);
        customerLayout.setOnClickListener(this);
        btnAddReceipt.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        edtSaleDate.setOnClickListener(this);

        setTextChangeListeners();

        // dd-MM-yyyy is the same pattern the pickers write and that submit and showDueDatePicker
        // parse, so the field must always hold it.
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();
        edtSaleDate.setText(df.format(calendar.getTime()));
    }

    /**
     * Shows element 0 of the array DbHelper returns for customerId as the name.
     */
    private void setCustomer() {
        imgProfilePic.setVisibility(View.VISIBLE);
        txtCustomerName.setText(dbHelper.getCustomerInfoFromId(customerId)[0]);
    }

    /**
     * Fills the form from a stored sale. The two dates go through AppData's readable formatter,
     * and the stored receipt paths are appended to the adapter's list.
     */
    private void setSalesData(SalesData salesData) {
        txtCustomerName.setText(salesData.getCustomerName());
        edtSaleDate.setText(AppData.getInstance().getReadableFormattedDate(salesData.getSaleDate()));
        edtGrandTotal.setText(salesData.getGrandTotal()+"");
        edtPaidAmount.setText(salesData.getPaidAmount()+"");
        edtDueAmount.setText(salesData.getDueAmount()+"");
        edtDueDate.setText(AppData.getInstance().getReadableFormattedDate(salesData.getDueDate()));
        edtRemarks.setText(salesData.getRemarks());
        receiptsImagesList.addAll(salesData.getReceipts());
        receiptImagesAdapter.notifyDataSetChanged();
        if(receiptsImagesList.size()>0){
            txtNoReceipt.setVisibility(View.GONE);
        }
        // Once the sale has more than one payment recorded, the paid amount becomes read-only, and
        // a tap on it shows the alert in onClick. Submit likewise leaves the sale-time payment
        // alone in that case.
        if(isEdit && dbHelper.getPaymentsCountOfSale(saleId)>1){
            edtPaidAmount.setKeyListener(null);
            edtPaidAmount.setOnClickListener(this);
        }
        //maintaining reference number
        if(salesData.getSaleTitle()!=null){
            // Titles are stored as "ref (date=>paid)", as built on submit. Splitting at the first
            // "(" and trimming gives back the reference, e.g. "INV12 (dd-MM-yyyy=>150.0)" gives
            // "INV12". A reference that itself contains "(" comes back only up to that character.
            String title[] = salesData.getSaleTitle().split("\\(");
            edtReferenceNumber.setText(title[0].trim());
        }
    }

    /**
     * Opens on today and caps the date at today, so no sale can be dated in the future.
     */
    private void showSalesDatePicker() {
        final SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // DatePicker months are zero-based, like Calendar.set, so the values pass through
                // unchanged.
                calendar.set(year, month, dayOfMonth);
                edtSaleDate.setText(formatter.format(calendar.getTime()));
                // Clears the due date because its lower bound depends on the sale date just
                // changed.
                edtDueDate.setText("");
            }
        }, calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH)), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Opens on today but sets the minimum to the current sale date, so the due date can't precede
     * the sale. It throws ParseException if the sale date text isn't in dd-MM-yyyy form, and
     * onClick checks for an empty sale date first.
     */
    private void showDueDatePicker() throws ParseException {
        final SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, dayOfMonth);
                edtDueDate.setText(formatter.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH)), calendar.get(Calendar.DAY_OF_MONTH));

        String saleDateString = edtSaleDate.getText().toString();
        Date saleDate = formatter.parse(saleDateString);
        datePickerDialog.getDatePicker().setMinDate(saleDate.getTime());
        datePickerDialog.show();
    }

    /**
     * Checks the fields in a fixed order and reports only the first failure. The customer and sale
     * date get an alert dialog, and the text fields get focus plus an inline error.
     */
    private boolean areAllFieldsValid(){
        if(customerId ==-1){
            commonAlert.showAlert("Alert","Please select customer.",false);
            return false;
        }else if(edtSaleDate.getText().toString().length()==0){
            commonAlert.showAlert("Alert","Please select sales date.",false);
            return false;
        }else if(edtReferenceNumber.getText().toString().length()==0){
            edtReferenceNumber.requestFocus();
            edtReferenceNumber.setError("Please add reference number.");
            return false;
        } else if(edtGrandTotal.getText().toString().length()==0){
            edtGrandTotal.requestFocus();
            edtGrandTotal.setError("Grand Total can't be empty.");
            return false;
        }else if(edtPaidAmount.getText().toString().length()==0){
            edtPaidAmount.requestFocus();
            edtPaidAmount.setError("Paid amount can't be empty.");
            return false;
        }else if(edtDueAmount.getText().toString().length()==0){
            edtDueAmount.requestFocus();
            edtDueAmount.setError("Due amount can't be empty.");
            return false;
        }
        else if(Double.parseDouble(edtPaidAmount.getText().toString())>Double.parseDouble(edtGrandTotal.getText().toString())){
            edtPaidAmount.requestFocus();
            edtPaidAmount.setError("Payment must be equal or less than total amount");
            return false;
        }
         else{
            return true;
        }
    }

    /**
     * Shows every customer in a searchable list. Picking one updates the header and customerId and
     * then closes the dialog, and closing without a pick leaves the previous choice in place.
     */
    private void showCustomerSelectionDialog(final ArrayList<CustomersInfo> customersInfoList){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.customer_selection_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView imgSearchCustomer = dialog.findViewById(R.id.imgSearchCustomer);
        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        EditText edtSearchCustomer  = dialog.findViewById(R.id.edtSearchCustomer);
        RecyclerView customersRecycler = dialog.findViewById(R.id.customersRecycler);


        final CustomerSelectionAdapter customerSelectionAdapter = new CustomerSelectionAdapter(customersInfoList);
        customersRecycler.setLayoutManager(new LinearLayoutManager(this));
        customersRecycler.setAdapter(customerSelectionAdapter);
        customerSelectionAdapter.setCustomerSelectListener(new CustomerSelectionAdapter.CustomerSelectListener() {
            @Override
            public void onCustomerSelected(CustomersInfo customersInfo) {
                imgProfilePic.setVisibility(View.VISIBLE);
                txtCustomerName.setText(customersInfo.getCustomerName());
                customerId =customersInfo.getCustomerId();
                dialog.dismiss();

            }
        });


        // The unfiltered customersInfoList is kept intact, and each query passes a new filtered
        // list to the adapter. An empty query gives the adapter the full list again.
        edtSearchCustomer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // With text entered, the search icon turns into a clear icon; clicking it, as
                // handled below, empties the field and restores the full list.
                if(editable.toString()!=null && editable.toString().length()!=0) {
                    imgSearchCustomer.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                }else{
                    imgSearchCustomer.setImageResource(android.R.drawable.ic_search_category_default);
                }
                if(customerSelectionAdapter!=null && edtSearchCustomer.getText().toString().length()==0){
                    customerSelectionAdapter.setData(customersInfoList);
                }else if(customerSelectionAdapter!=null){
                    filterList(customerSelectionAdapter, customersInfoList, editable.toString());
                }
            }
        });



        imgSearchCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtSearchCustomer.setText("");
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Keeps, in their original order, the customers whose name contains the query in any case. For
     * example, the query "AN" keeps any name containing "an", "An" or "AN".
     */
    private void filterList(CustomerSelectionAdapter customerSelectionAdapter, ArrayList<CustomersInfo> customersInfoList, String searchQuery) {
        ArrayList<CustomersInfo> filterList = new ArrayList<>();

        Iterator<CustomersInfo> customersInfoIterator = customersInfoList.iterator();

        while (customersInfoIterator.hasNext()){
            CustomersInfo info = customersInfoIterator.next();
            if(info.getCustomerName().toLowerCase().contains(searchQuery.toLowerCase())){
                filterList.add(info);
            }
        }
        customerSelectionAdapter.setData(filterList);
    }

    /**
     * Both amount fields recompute the due amount on each change, including changes made by
     * setText in setSalesData and clearAllFields.
     */
    private void setTextChangeListeners(){
        edtGrandTotal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                calculateAmounts();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edtPaidAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                calculateAmounts();

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Recomputes due = grand total - paid on each edit of either amount, e.g. 200 - 150 gives
     * "50.0"; when either field is empty, nothing is changed, and when either is not a number yet,
     * the due amount is cleared.
     */
    private void calculateAmounts(){

        if(edtGrandTotal.getText().toString().length()==0 || edtPaidAmount.getText().toString().length()==0){
            return;
        }
        double grandTotal =0;
        double paidAmount = 0;
        try {
            grandTotal = Double.parseDouble(edtGrandTotal.getText().toString());
            paidAmount = Double.parseDouble(edtPaidAmount.getText().toString());
        } catch (NumberFormatException e) {
            edtDueAmount.setText("");
            return;
        }
        edtDueAmount.setText((grandTotal-paidAmount)+"");
        // A total at or below the paid amount needs no due date, so its field is hidden. For
        // example, 100 with 100 paid shows a due of 0.0 and hides it.
        if(grandTotal<=paidAmount){
            dueDateLayout.setVisibility(View.GONE);
        }else{
            dueDateLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the amounts, due date, remarks and receipts, but keeps the customer, sale date and
     * reference number for the next entry. Blanking the amounts makes calculateAmounts return
     * early, so the due amount is cleared here directly.
     */
    private void clearAllFields(){
        edtGrandTotal.setText("");
        edtPaidAmount.setText("");
        edtDueDate.setText("");
        edtDueAmount.setText("");
        edtRemarks.setText("");
        receiptsImagesList.clear();
        receiptImagesAdapter.notifyDataSetChanged();
        txtNoReceipt.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the identity of the clicked view. The edtPaidAmount branch is reached only
        // after setSalesData has made that field read-only.
        if(view==edtSaleDate){
            showSalesDatePicker();
        }else if(view==edtPaidAmount){
            commonAlert.showAlert("Alert","You can not edit paid amount.",false);
        }
        else if(view==edtDueDate){
            // The due date picker needs a sale date to parse for its minimum, so an empty one is
            // refused first.
            if(edtSaleDate.getText().toString().length()==0){
                commonAlert.showAlert("Alert", "Please select sales date first.", false);
            }else{
                try {
                    showDueDatePicker();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }else if(view== customerLayout){
            // Reads the customers from the database on each click, so customers added elsewhere
            // show up. An empty list gives an alert instead of the dialog.
            ArrayList<CustomersInfo> customersList = dbHelper.getCustomersList();
            if(customersList.size()==0){
                commonAlert.showAlert("Alert","You have not added any customer yet.",false);
            }else {
                showCustomerSelectionDialog(customersList);
            }
        }else if(view==btnSubmit){
            // Parsing the amounts below depends on areAllFieldsValid having rejected empty fields.
            if(areAllFieldsValid()){

                DateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
                DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                    double grandTotal = Double.parseDouble(edtGrandTotal.getText().toString());
                    double paidAmount = Double.parseDouble(edtPaidAmount.getText().toString());
                    // if user did't select date of due
                    if(grandTotal>paidAmount && edtDueDate.getText().toString().equalsIgnoreCase("")) {
                        String origionalSaleDate = edtSaleDate.getText().toString();
                        try {
                            System.out.println(">>> sale date 11::::"+origionalSaleDate);
                            Date saleDate = inputFormat.parse(origionalSaleDate);
                            System.out.println(">>> sale date::::"+saleDate.toString());

                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(saleDate);
                            /**
                             * date of due added after 5 days of sale date
                             */
                            calendar.add(Calendar.DAY_OF_MONTH, 5);
                            long newDate = calendar.getTimeInMillis();
                            Date dueDate = new Date(newDate);
                            edtDueDate.setText(inputFormat.format(dueDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                String saleDate = edtSaleDate.getText().toString();
                String dueDate = edtDueDate.getText().toString();
                String remarks = edtRemarks.getText().toString();

                // The reference, sale date and paid amount are packed into the title, e.g.
                // reference "INV12" with 150 paid gives "INV12 (dd-MM-yyyy=>150.0)". setSalesData
                // splits that back apart.
                String saleTitle = edtReferenceNumber.getText().toString()+" ("+saleDate+"=>"+paidAmount+")";

                final SalesData salesData = new SalesData();
                salesData.setSaleTitle(saleTitle);
                salesData.setSaleDate(saleDate);
                salesData.setDueDate(dueDate);
                salesData.setGrandTotal(grandTotal);
                salesData.setPaidAmount(paidAmount);
                salesData.setDueAmount(grandTotal-paidAmount);
                salesData.setRemarks(remarks);
                salesData.setCustomerId(customerId);
                salesData.setSalesId(saleId);
                // Passes the adapter's own list instance, which clearAllFields empties right after
                // the database calls return.
                salesData.setReceipts(receiptsImagesList);

                if(isEdit){
                    dbHelper.updateSale(salesData);
                    // The stored sale-time payment is rewritten only while it is the sale's sole
                    // payment (count of 1 or less), which matches the read-only paid amount in
                    // setSalesData.
                    if (dbHelper.getPaymentsCountOfSale(saleId)<=1){
                        PaymentData paymentData = new PaymentData();
                        paymentData.setCustomerId(customerId);
                        paymentData.setSalesId(saleId);
                        paymentData.setReceipts(receiptsImagesList);
                        paymentData.setRemark("This Payment made at the time of sale.");
                        paymentData.setPayment(paidAmount);
                        dbHelper.updatePaymentBySale(paymentData);
                    }
                    commonAlert.showAlertForResult("Alert", "Sale updated successfully.", Activity.RESULT_OK, true);
                }else {
                    // addSale returns the new row id, which links the sale-time payment to the
                    // sale; that payment is dated with the sale date.
                    long salesId = dbHelper.addSale(salesData);
                    PaymentData paymentData = new PaymentData();
                    paymentData.setCustomerId(customerId);
                    paymentData.setSalesId(salesId);
                    paymentData.setPaymentDate(edtSaleDate.getText().toString());
                    paymentData.setReceipts(receiptsImagesList);
                    paymentData.setRemark("This Payment made at the time of sale.");
                    paymentData.setPayment(paidAmount);
                    dbHelper.addPayment(paymentData);
                    commonAlert.showAlert("Alert", "Sale added successfully.",false);
                }

                System.out.println(">>>> due date::::"+dueDate);

                // Marks that something was saved, so leaving now returns RESULT_OK, and clears the
                // form for another entry.
                isSaleAdded = true;
                clearAllFields();

            }
        }else if(view==btnAddReceipt){
            // The storage permission is needed because receipt files are created in the external
            // storage root when it is mounted. Without it the request goes out, and
            // onRequestPermissionsResult continues the flow.
            if(permissionUtils.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                showPicSelectionDialog();
            }else{
                permissionUtils.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }else if(view==edtPaidAmount){
            commonAlert.showAlert("Alert","You can not edit paid amount after added payment entries.",false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handles only PermissionUtils' request code, which is treated here as the storage
        // permission asked for before adding a receipt.
        if(requestCode == PermissionUtils.REQUEST_CODE){
            // Checks only the first permission in the result, and checks the length before
            // indexing so an empty result counts as a denial.
            if(grantResults.length > 0 && permissions[0].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                showPicSelectionDialog();
            }else{
                Toast.makeText(this,"You need to give access to sdcard in order to add receipt.",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Lets the user choose between camera and gallery for a receipt. The dialog is dismissed
     * before each launch so it doesn't sit under the other app.
     */
    private void showPicSelectionDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.receipt_selection_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        LinearLayout camera_layout = dialog.findViewById(R.id.cameraLayout);
        LinearLayout gallery_layout = dialog.findViewById(R.id.galleryLayout);



        camera_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                openCamera();
            }
        });

        gallery_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                openGallery();
            }
        });

        // Skips showing the dialog if the activity is already finishing, since a dialog can't be
        // attached to a window that is going away.
        if(!isFinishing()){
            dialog.show();
        }

    }


    /**
     * Creates a new empty temp file and asks a camera app to write the photo into it.
     */
    private void openCamera() {
        createFileForReceipt();
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
            fileUri = FileProvider.getUriForFile(AddSalesActivity.this,
                    getPackageName() +".provider",
                    mFileTemp);
        }else{
            fileUri = Uri.fromFile(mFileTemp);
        }
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // From Lollipop the grant flag on the intent reaches the camera app. Earlier versions need
        // an explicit grant to each app that can handle the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                final String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
    }

    /**
     * Asks the user to pick any image; onActivityResult copies the chosen content into a local
     * temp file before cropping.
     */
    private void openGallery() {

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results are dropped here; a crop error still reaches handleCrop(), which shows
        // it.
        if(resultCode!=RESULT_OK && !(requestCode==Crop.REQUEST_CROP && resultCode==Crop.RESULT_ERROR)){
            return;
        }
        switch (requestCode){
            case CAMERA_PIC_REQUEST:
                System.out.println(">>> got camera result....");
                // The camera wrote into mFileTemp through fileUri, so the crop reads from that
                // URI. startCropImage then points the output back at the same file, and the crop
                // overwrites it in place.
                if(fileUri!=null) {
                    startCropImage(fileUri);
                }else{
                    System.out.println(">>> got camera result null....");
                }
                break;

            case Crop.REQUEST_CROP:
                System.out.println(">>>> handle crop.....");
                handleCrop(resultCode,intent);
                break;

            case REQUEST_CODE_GALLERY:
                try {
                    createFileForReceipt();
                    // Both streams are closed by try-with-resources. A missing intent or data URI,
                    // or an unreadable source, lands in the catch below and shows the toast.
                    try (InputStream inputStream = getContentResolver().openInputStream(intent.getData());
                         FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                        copyStream(inputStream, fileOutputStream);
                    }

                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        fileUri = FileProvider.getUriForFile(AddSalesActivity.this,
                                getPackageName() + ".provider",
                                mFileTemp);
                    } else{
                        fileUri = Uri.fromFile(mFileTemp);
                    }
                    startCropImage(fileUri);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Unable to add this image as a receipt.", Toast.LENGTH_LONG).show();
                }

                break;

            case REQUEST_CODE_TAKE_PICTURE:
                // Builds the URI from whatever mFileTemp currently points to, as openCamera does,
                // before cropping.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    fileUri = FileProvider.getUriForFile(AddSalesActivity.this,
                            getPackageName() + ".provider",
                            mFileTemp);
                } else{
                    fileUri = Uri.fromFile(mFileTemp);
                }
                startCropImage(fileUri);
                break;
        }
    }

    /**
     * Names the file with the current time in milliseconds plus ".png". It goes in a "receipts"
     * folder in external storage when that is mounted, and in the app's internal files directory
     * otherwise. mFileTemp is assigned even if creating the file fails, with the error only
     * printed.
     */
    private void createFileForReceipt(){
        File dir = null;
        String  photoName = System.currentTimeMillis() + ".png";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            dir = new File(Environment.getExternalStorageDirectory() + "/receipts");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            mFileTemp = new File(dir, photoName);
        }else{
            mFileTemp = new File(this.getFilesDir(), photoName);
        }

        if(!mFileTemp.exists()){
            try {
                mFileTemp.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The crop output always goes to mFileTemp with a square aspect. The result comes back to
     * onActivityResult under Crop.REQUEST_CROP.
     */
    private void startCropImage(Uri selectedUri) {

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(AddSalesActivity.this,
                    getPackageName() + ".provider",
                    mFileTemp);
        } else{
            fileUri = Uri.fromFile(mFileTemp);
        }

        Crop.of(selectedUri, fileUri)
                .asSquare()
                .start(this);
    }


    /**
     * On success it stores mFileTemp's path, not the returned URI, at index 0 so the newest
     * receipt shows first. On a crop error it shows the library's message, and other results are
     * ignored.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
             fileUri = Crop.getOutput(result);
            receiptsImagesList.add(0,mFileTemp.getPath());
            receiptImagesAdapter.notifyDataSetChanged();
             txtNoReceipt.setVisibility(View.GONE);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Copies in 1024-byte chunks until read returns -1, e.g. 2500 bytes go as 1024, 1024 and 452.
     * It leaves both streams open, and the caller closes them.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK if any sale was saved during this visit, even if the form was used
        // again afterwards.
        if (isSaleAdded) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }
}
