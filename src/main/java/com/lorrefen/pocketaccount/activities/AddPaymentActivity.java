/*
 * Records a payment against one customer's sale, either as a new payment or as an edit of an
 * existing one, and updates the sale's paid total. onCreate wires the views, then fills the form
 * from intent extras: a PaymentData in edit mode, a preset customer and sale, or a preset customer
 * only. Otherwise the customer and sale are picked from searchable dialogs fed by DbHelper
 * queries. Receipt images come from the camera or the gallery, pass through a square crop, and end
 * up as file paths in receiptsImagesList. On submit, areAllFieldsValid must pass before the
 * payment is saved and the sale's paid amount is rewritten.
 */
package com.lorrefen.pocketaccount.activities;

import android.Manifest;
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
import com.lorrefen.pocketaccount.adapters.SalesSelectionAdapter;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddPaymentActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Singleton obtained in onCreate; it backs every lookup and write on this screen.
     */
    private DbHelper dbHelper;
    private RelativeLayout customerLayout,saleLayout;
    private CircleImageView imgProfilePic;
    private TextView txtCustomerName,txtSaleTitle,txtNoReceipt;
    private AppCompatEditText edtPaymentDate,edtGrandTotal,edtPaidAmount,edtDueAmount,edtPaymentAmount,edtRemarks;
    private Button btnSubmit,btnAddReceipt;
    private CommonAlert commonAlert;
    private AppData myData;
    //this is customer id which is selected
    private long customerId=-1,saleId=-1,paymentId;
    /**
     * isPaymentAdded turns true on the first submit and decides whether leaving gives RESULT_OK or
     * RESULT_CANCELED. isEdit switches submit from addPayment to updatePayment.
     */
    private boolean isPaymentAdded,isEdit;
    private RecyclerView receiptRecycler;
    /**
     * Paths of cropped receipt files, newest first. The adapter is built on this same list, and
     * each change to it is followed by notifyDataSetChanged.
     */
    private ArrayList<String> receiptsImagesList;
    private ReceiptImagesAdapter receiptImagesAdapter;
    /**
     * Request codes tell onActivityResult which flow is returning; the crop flow uses
     * Crop.REQUEST_CROP from the crop library instead.
     */
    private final static int CAMERA_PIC_REQUEST = 1;
    public static final int REQUEST_CODE_GALLERY = 0x2;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x3;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x4;
    /**
     * fileUri and mFileTemp carry the current receipt across the camera or gallery step and the
     * crop step that follows, so only one capture can be in progress at a time.
     */
    private Uri fileUri = null;
    private File mFileTemp;
    private PermissionUtils permissionUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payment);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Payment");
        // Up navigation reports the same result as onBackPressed, so the caller can refresh after
        // any saved payment however the user leaves.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPaymentAdded){
                    setResult(RESULT_OK);
                }else{
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });

        dbHelper = DbHelper.getInstance(this);
        commonAlert = new CommonAlert(this);
        permissionUtils= new PermissionUtils(this);

        myData = AppData.getInstance();

        receiptsImagesList = new ArrayList<>();

        // Must run before the extras are read, because setPaymentData and the setCustomer methods
        // write into the views it looks up.
        defineIds();

        // Edit mode needs a serializable "paymentData" extra. Its customer, sale and payment ids
        // seed the fields that submit later reuses.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("isEdit")){
            isEdit = getIntent().getExtras().getBoolean("isEdit");

            if (isEdit){
                PaymentData paymentData = (PaymentData)getIntent().getExtras().getSerializable("paymentData");
                customerId = paymentData.getCustomerId();
                saleId = paymentData.getSalesId();
                paymentId = paymentData.getPaymentId();
                getSupportActionBar().setTitle("Edit Payment");
                setPaymentData(paymentData);
            }
        }

        // This check runs after the edit branch, so if both flags are present, the preset sale
        // figures overwrite the ones setPaymentData wrote.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("isFromSale")
                && getIntent().getExtras().getBoolean("isFromSale")){
            //if user come from sale for adding payment
            setCustomerAndSale();
        }  else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("isFromPayment")
                && getIntent().getExtras().getBoolean("isFromPayment")){
            //if user come from menu -> payment option for adding payment
            setCustomer();
        }

    }

    private void defineIds() {
        btnSubmit = findViewById(R.id.btnSubmit);
        customerLayout = findViewById(R.id.customerLayout);
        saleLayout = findViewById(R.id.salesLayout);

        imgProfilePic = findViewById(R.id.imgProfilePic);

        txtCustomerName = findViewById(R.id.txtCustomerName);
        txtSaleTitle = findViewById(R.id.txtSaleTitle);

        edtPaymentDate = findViewById(R.id.edtPaymentDate);
        edtGrandTotal = findViewById(R.id.edtGrandTotal);
        edtPaidAmount = findViewById(R.id.edtPaidAmount);
        edtDueAmount = findViewById(R.id.edtDueAmount);
        edtPaymentAmount = findViewById(R.id.edtPayment);
        edtRemarks = findViewById(R.id.edtRemark);

        // A null key listener makes these fields display-only. The totals come from the chosen
        // sale, and the date comes only from the picker opened by a click.
        edtGrandTotal.setKeyListener(null);
        edtPaidAmount.setKeyListener(null);
        edtDueAmount.setKeyListener(null);
        edtPaymentDate.setKeyListener(null);

        btnAddReceipt = findViewById(R.id.btnAddReceipt);
        txtNoReceipt = findViewById(R.id.txtNoReceipt);
        receiptRecycler = findViewById(R.id.receiptsRecycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        receiptRecycler.setLayoutManager(linearLayoutManager);
        receiptImagesAdapter = new ReceiptImagesAdapter(this,receiptsImagesList,true);
        receiptRecycler.setAdapter(receiptImagesAdapter);

        customerLayout.setOnClickListener(this);
        saleLayout.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnAddReceipt.setOnClickListener(this);
        edtPaymentDate.setOnClickListener(this);

        //set current payment date
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();
        edtPaymentDate.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Bundle.getLong and getDouble return 0 for a missing key, so the caller must send every one
     * of these extras for the sale preset to be meaningful.
     */
    private void setCustomerAndSale() {
        customerId = getIntent().getExtras().getLong("customerId");
        saleId = getIntent().getExtras().getLong("saleId");
        double grandTotal = getIntent().getExtras().getDouble("grandTotal");
        double paidAmount = getIntent().getExtras().getDouble("paidAmount");
        double dueAmount = getIntent().getExtras().getDouble("dueAmount");
        String saleTitle = getIntent().getExtras().getString("saleTitle");

        // Element 0 of the returned array is used as the customer name.
        String customerName = dbHelper.getCustomerInfoFromId(customerId)[0];
        System.out.println(">>>> name::::" + customerName);
        txtCustomerName.setText(customerName);
        txtSaleTitle.setText(saleTitle);
        // Concatenating a double shows its Java form, e.g. 1500 appears as "1500.0". submit and
        // areAllFieldsValid parse that text back with Double.parseDouble.
        edtGrandTotal.setText(grandTotal + "");
        edtPaidAmount.setText(paidAmount + "");
        edtDueAmount.setText(dueAmount + "");
    }

    private void setCustomer(){
        customerId = getIntent().getExtras().getLong("customerId");
        String customerName = dbHelper.getCustomerInfoFromId(customerId)[0];
        System.out.println(">>>> name::::" + customerName);
        txtCustomerName.setText(customerName);
    }

    /**
     * Shows the stored payment, with the paid and due fields rebuilt as they stood before this
     * payment. That way validation and the new total treat the edited amount as replacing the old
     * one rather than adding to it.
     */
    private void setPaymentData(PaymentData paymentData) {
        txtCustomerName.setText(paymentData.getCustomerName());
        txtSaleTitle.setText(paymentData.getSaleTitle());
        edtPaymentDate.setText(myData.getReadableFormattedDate(paymentData.getPaymentDate()));
        edtGrandTotal.setText(paymentData.getTotalAmount()+"");
        //right now edtPaid amount shows paid amount before this payment made
        edtPaidAmount.setText((paymentData.getTotalPaidAmount() - paymentData.getPayment()) + "");
        //due amount before this payment made
        edtDueAmount.setText((paymentData.getTotalAmount() - (paymentData.getTotalPaidAmount() - paymentData.getPayment()))+ "");
        edtPaymentAmount.setText(paymentData.getPayment()+"");
        edtRemarks.setText(paymentData.getRemark());
        // Existing receipt paths are loaded into the shared list, so a resubmit keeps them
        // together with any newly cropped ones.
        receiptsImagesList.addAll(paymentData.getReceipts());
        receiptImagesAdapter.notifyDataSetChanged();

        if (receiptsImagesList.size() > 0)
            txtNoReceipt.setVisibility(View.GONE);

    }

    /**
     * The dialog opens on today and cannot go past it. DatePicker months and Calendar.set months
     * are both zero-based, so the picked month passes through unchanged.
     */
    private void showPaymentDateSelection() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar cal = Calendar.getInstance();
                cal.set(year,month,day);
                edtPaymentDate.setText(sdf.format(cal.getTime()));
            }
        },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        datePickerDialog.show();
    }

    //method to show customer selection dialog if no has selected customer for adding payment
    private void showCustomerSelectionDialog(final ArrayList<CustomersInfo> customersInfoList) {
        // Builds a title-less dialog on a transparent background, with a search box above a list
        // of the customers passed in.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.customer_selection_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final ImageView imgSearchCustomer = dialog.findViewById(R.id.imgSearchCustomer);
        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        final EditText edtSearchCustomer = dialog.findViewById(R.id.edtSearchCustomer);
        RecyclerView customersRecycler = dialog.findViewById(R.id.customersRecycler);
        final CustomerSelectionAdapter customerSelectionAdapter = new CustomerSelectionAdapter(customersInfoList);
        customersRecycler.setLayoutManager(new LinearLayoutManager(this));
        customersRecycler.setAdapter(customerSelectionAdapter);

        customerSelectionAdapter.setCustomerSelectListener(new CustomerSelectionAdapter.CustomerSelectListener() {
            @Override
            public void onCustomerSelected(CustomersInfo customerInfo) {
                // When the customer changes, the earlier sale is cleared (saleId back to -1 and
                // the sale figures blanked), so a payment can't combine one customer with another
                // customer's sale.
                imgProfilePic.setVisibility(View.VISIBLE);
                txtCustomerName.setText(customerInfo.getCustomerName());
                // A sale picked for another customer does not belong to this one.
                if (customerId != customerInfo.getCustomerId()) {
                    saleId = -1;
                    txtSaleTitle.setText("");
                    edtGrandTotal.setText("");
                    edtPaidAmount.setText("");
                    edtDueAmount.setText("");
                }
                customerId = customerInfo.getCustomerId();
                dialog.dismiss();
            }
        });

        edtSearchCustomer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The search icon becomes a clear button while text is present; its click handler
                // below empties the field.
                if (editable.toString() != null && editable.toString().length() != 0){
                    imgSearchCustomer.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                }else{
                    imgSearchCustomer.setImageResource(android.R.drawable.ic_search_category_default);
                }
                // Empty text restores the full list; anything else filters the full list again, so
                // shortening the query widens the results.
                if (customerSelectionAdapter != null && edtSearchCustomer.getText().toString().length() == 0){
                    customerSelectionAdapter.setData(customersInfoList);
                }else if (customerSelectionAdapter != null){
                    filterCustomersList(customerSelectionAdapter,customersInfoList,editable.toString());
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


    //method to show sale selection dialog if no has selected customer for adding payment
    private void showSalesSelectionDialog(final ArrayList<SalesData> salesDataList) {
        // Reuses the customer selection layout, changing its heading and hint so it lists sales
        // instead.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.customer_selection_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txtSelectCustomer = dialog.findViewById(R.id.txtSelectCustomer);
        final ImageView imgSearchSale = dialog.findViewById(R.id.imgSearchCustomer);
        ImageView imgClose = dialog.findViewById(R.id.imgClose);
        final EditText edtSearchSale = dialog.findViewById(R.id.edtSearchCustomer);
        edtSearchSale.setHint("Search sale...");
        RecyclerView salesRecycler = dialog.findViewById(R.id.customersRecycler);
        txtSelectCustomer.setText("Select Sale");
        final SalesSelectionAdapter salesSelectionAdapter = new SalesSelectionAdapter(salesDataList);
        salesRecycler.setLayoutManager(new LinearLayoutManager(this));
        salesRecycler.setAdapter(salesSelectionAdapter);

        salesSelectionAdapter.setSaleSelectionListener(new SalesSelectionAdapter.SaleSelectionListener() {
            @Override
            public void onSaleSelected(SalesData salesData) {
                // Copies the sale's totals into the read-only fields. areAllFieldsValid checks the
                // payment against due, and submit adds the payment to paid.
                txtSaleTitle.setText(salesData.getSaleTitle());
                saleId = salesData.getSalesId();
                edtGrandTotal.setText(salesData.getGrandTotal()+"");
                edtPaidAmount.setText(salesData.getPaidAmount()+"");
                edtDueAmount.setText(salesData.getDueAmount()+"");
                dialog.dismiss();
            }
        });

        edtSearchSale.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString() != null && editable.toString().length() != 0){
                    imgSearchSale.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                }else{
                    imgSearchSale.setImageResource(android.R.drawable.ic_search_category_default);
                }
                // Same reset-or-filter rule as the customer search, applied to sale titles.
                if (salesSelectionAdapter != null && edtSearchSale.getText().toString().length() == 0){
                    salesSelectionAdapter.setData(salesDataList);
                }else if (salesSelectionAdapter != null){
                    filterSalesList(salesSelectionAdapter,salesDataList,editable.toString());
                }
            }
        });

        imgSearchSale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtSearchSale.setText("");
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

    //method to filter customer list according to user input
    private void filterCustomersList(CustomerSelectionAdapter customerSelectionAdapter, ArrayList<CustomersInfo> customersList, String query) {
        ArrayList<CustomersInfo> filteredList = new ArrayList<>();
        for (CustomersInfo customersInfo : customersList) {
            if (customersInfo.getCustomerName().toLowerCase().contains(query.toLowerCase())) {
                filteredList.add(customersInfo);
            }
        }
        customerSelectionAdapter.setData(filteredList);
    }

    //method to filter sale list according to user input
    private void filterSalesList(SalesSelectionAdapter salesSelectionAdapter, ArrayList<SalesData> salesList, String query) {
        ArrayList<SalesData> filteredList = new ArrayList<>();
        for (SalesData salesData:salesList){
            if (salesData.getSaleTitle() != null) {
                if (salesData.getSaleTitle().toLowerCase().contains(query.toLowerCase())) {
                    filteredList.add(salesData);
                }
            }
        }
       salesSelectionAdapter.setData(filteredList);
    }

    //method to check fields validation
    private boolean areAllFieldsValid(){
        // customerId and saleId are only assigned from intent extras, an edit, or a dialog
        // selection; both start at -1, so nothing picked stops here.
        if (customerId == -1){
            // Checks run in a fixed order: customer, sale, empty payment, then amount. Only the
            // first failure is reported.
            commonAlert.showAlert("Alert","Please select customer.",false);
            return false;
        }else if (saleId == -1){
            commonAlert.showAlert("Alert","Please select sale.",false);
            return false;
        }
        else if (edtPaymentAmount.getText().toString().length() == 0){
            edtPaymentAmount.requestFocus();
            edtPaymentAmount.setError("Please enter payment");
            return false;
        }else{
            double payment;
            try {
                payment = Double.parseDouble(edtPaymentAmount.getText().toString());
            } catch (NumberFormatException e) {
                // not a number yet, such as a lone "."
                payment = 0;
            }
            // edtDueAmount is filled once a sale is known, which the saleId check above ensures.
            double dueAmount = Double.parseDouble(edtDueAmount.getText().toString());

            // Zero, negative and unparsable input all stop here. Example: due 300 allows a payment
            // of 300 but rejects 350 with the second message.
            if (payment <= 0){
                edtPaymentAmount.requestFocus();
                edtPaymentAmount.setError("Payment must be greater than 0");
                return false;
            }else if (payment > dueAmount){
                edtPaymentAmount.requestFocus();
                edtPaymentAmount.setError("Payment must be equal or less than due amount");
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == customerLayout){
            // Only customers returned by getDueCustomersList are offered; an empty result shows an
            // alert instead of the dialog.
            ArrayList<CustomersInfo> customersList = dbHelper.getDueCustomersList();
            if (customersList.size() == 0){
                commonAlert.showAlert("Alert","You have not added any customer yet.",false);
            }else{
                showCustomerSelectionDialog(customersList);
            }
        }else if (v == saleLayout){
            // Uses whichever customerId is current. Choosing another customer later clears a sale
            // that was picked earlier.
            ArrayList<SalesData> salesData = dbHelper.getDueSalesOfCustomer(customerId);
            if (salesData.size() == 0){
                commonAlert.showAlert("Alert","You have not added any sale in this customer yet.",false);
            }else{
                showSalesSelectionDialog(salesData);
            }
        }else if (v == edtPaymentDate){
            showPaymentDateSelection();
        }else if (v == btnSubmit){
            // Both fields parsed below are known to hold numbers once validation passes: the paid
            // field is filled alongside due, and the payment parsed without error.
            if (areAllFieldsValid()){
                //storing payment amount before adding current amount
                double oldPaidAmount = Double.parseDouble(edtPaidAmount.getText().toString());
                double currentPayment = Double.parseDouble(edtPaymentAmount.getText().toString());
                PaymentData paymentData = new PaymentData();
                paymentData.setCustomerId(customerId);
                paymentData.setSalesId(saleId);
                paymentData.setPaymentDate(edtPaymentDate.getText().toString());
                paymentData.setReceipts(receiptsImagesList);
                paymentData.setRemark(edtRemarks.getText().toString());
                paymentData.setPayment(currentPayment);
                // In edit mode the paid field holds the total before this payment, so the sum is
                // the corrected total. Example: 400 before plus an edited 250 gives 650.
                double totalPaid = oldPaidAmount + currentPayment;

                // Set before the database call, so both exit paths report RESULT_OK from this
                // point on. That also makes the ternary in the add branch always pick RESULT_OK.
                isPaymentAdded = true;
                if (isEdit) {
                    paymentData.setPaymentId(paymentId);
                    dbHelper.updatePayment(paymentData);
                    commonAlert.showAlertForResult("Alert", "Payment updated successfully.", RESULT_OK,true);
                }else{
                    dbHelper.addPayment(paymentData);
                    commonAlert.showAlertForResult("Alert", "Payment Added Successfully.", isPaymentAdded ? RESULT_OK : RESULT_CANCELED,true);
                }

                // A null title is passed on whenever the title should not be rebuilt, that is,
                // when adding or when editing a payment that is not the sale's first.
                String title = null;
                if (isEdit){
                    // For the sale's first payment, the text after "=>" is replaced with the new
                    // total. Example: "X=>400)" with a total of 650 becomes "X=>650.0)", since the
                    // double is concatenated.
                    if (dbHelper.getFirstPaymentIdOfSale(saleId) == paymentId)
                        title = dbHelper.getTitleOfSale(saleId).split("=>")[0] + "=>" + totalPaid + ")";
                }

                //update sale
                dbHelper.updatePaymentInSale(title,totalPaid,saleId);
            }
        }else if (v == btnAddReceipt){
            // Storage permission is needed before a receipt file can be created under external
            // storage. If it is missing, the request result continues in
            // onRequestPermissionsResult.
            if (permissionUtils.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                showPicSelectionDialog();
            }else{
                permissionUtils.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //request code used by PermissionUtils for storage permission
        if (requestCode == PermissionUtils.REQUEST_CODE){
            // Only the first entry is read, because a single permission is requested; an
            // interrupted request returns none.
            if (grantResults.length > 0 && permissions[0].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                showPicSelectionDialog();
            }else{
                Toast.makeText(this, "You need to give access to sdcard in order to add receipt.", Toast.LENGTH_LONG).show();
            }
        }
    }

    //method to show pic selection dialog either from camera or gallery
    private void showPicSelectionDialog() {
        // Offers camera or gallery. Each option dismisses the dialog first, then starts its
        // intent.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.receipt_selection_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout cameraLayout = dialog.findViewById(R.id.cameraLayout);
        LinearLayout galleryLayout = dialog.findViewById(R.id.galleryLayout);

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // A failure while dismissing is only logged, so the camera or gallery still
                    // opens.
                    dialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
                openCamera();
            }
        });
        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    dialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
                openGallery();
            }
        });
        // Avoids showing a dialog while the activity is finishing, which would fail because the
        // window is going away.
        if (!isFinishing()){
            dialog.show();
        }
    }

    private void openCamera() {
        // Creates an empty target file first, because the camera writes the full-size image into
        // the URI given as EXTRA_OUTPUT.
        createFileForReceipt();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(AddPaymentActivity.this,getPackageName() + ".provider",mFileTemp);
        } else {
            fileUri = Uri.fromFile(mFileTemp);
        }

        //getting image in full size
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //create file and give access to camera to make this file uri so that file have full size of image
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // From Lollipop the flag on the intent grants the camera app write access. Older versions
        // need an explicit grant for each app that can handle the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }

        startActivityForResult(intent, CAMERA_PIC_REQUEST);
    }

    private void openGallery() {
        //getting image from gallery
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, except that a crop error is let through so
        // handleCrop can show its message.
        if (resultCode == RESULT_OK || (requestCode == Crop.REQUEST_CROP && resultCode == Crop.RESULT_ERROR)) {
            switch (requestCode) {
                case Crop.REQUEST_CROP:
                    System.out.println(">>>> handle crop.....");
                    handleCrop(resultCode, data);
                    break;

                case CAMERA_PIC_REQUEST:
                    System.out.println(">>> got camera result....");
                    // The photo is already in mFileTemp, so it is cropped in place, with the same
                    // file as both source and destination.
                    if (fileUri != null) {
                        //while picking image from camera
                        startCropImage(fileUri);
                    }else {
                        System.out.println(">>> got camera result null....");
                    }

                    break;

                // Rebuilds the URI from the current mFileTemp before cropping, as the camera case
                // does.
                case REQUEST_CODE_TAKE_PICTURE:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileUri = FileProvider.getUriForFile(AddPaymentActivity.this,getPackageName() + ".provider",mFileTemp);
                    } else {
                        fileUri = Uri.fromFile(mFileTemp);
                    }
                    startCropImage(fileUri);
                    break;

                case REQUEST_CODE_GALLERY:
                    //this is used to store image in file when picking file from gallery
                    try {
                        // The picked content URI may belong to another app, so its bytes are
                        // copied into a new local file before the crop. A null data or an
                        // unreadable stream throws and ends in the toast.
                        createFileForReceipt();
                        // Try-with-resources closes both streams even when the copy fails, because
                        // copyStream closes neither.
                        try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                             FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp)) {
                            copyStream(inputStream, fileOutputStream);
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fileUri = FileProvider.getUriForFile(AddPaymentActivity.this,getPackageName() + ".provider",mFileTemp);
                        } else {
                            fileUri = Uri.fromFile(mFileTemp);
                        }

                        startCropImage(fileUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Unable to add this image as a receipt.", Toast.LENGTH_LONG).show();
                    }

                    break;
            }
        }
    }


    private void createFileForReceipt() {
        // The name is the current time in milliseconds, so each capture gets a new file unless two
        // happen in the same millisecond.
        String photoName = System.currentTimeMillis() + ".png";

        // External storage goes into a "receipts" folder when it is mounted; otherwise the file
        // goes into the app's private files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File folder = new File(Environment.getExternalStorageDirectory() + "/" + "receipts");
            if (!folder.exists()) {
                folder.mkdirs();
            }

            mFileTemp = new File(folder, photoName);

        } else {
            mFileTemp = new File(getFilesDir(), photoName);
        }
        if (!mFileTemp.exists()) {
            try {
                // A failure to create the file is only logged. The camera or copy step that
                // follows then reports the problem.
                mFileTemp.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The output URI is always rebuilt from mFileTemp, so the crop writes over the same file it
     * reads, and that file's path becomes the receipt.
     */
    private void startCropImage(Uri destinationUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(AddPaymentActivity.this, getPackageName() + ".provider",mFileTemp);
        } else {
            fileUri = Uri.fromFile(mFileTemp);
        }
        // asSquare fixes the crop frame to a 1:1 aspect ratio. The library returns through
        // onActivityResult with Crop.REQUEST_CROP.
        Crop.of(destinationUri, fileUri).asSquare().start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            fileUri = Crop.getOutput(result);
            // Inserting at index 0 puts the newest receipt first, and the "no receipt" label is
            // hidden once at least one exists.
            receiptsImagesList.add(0,mFileTemp.getPath());
            receiptImagesAdapter.notifyDataSetChanged();
            txtNoReceipt.setVisibility(View.GONE);
        } else if (resultCode == Crop.RESULT_ERROR) {
            // For a crop error, the library's exception message is shown to the user.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // copy stream
    public static void copyStream(InputStream input, OutputStream output) throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }


    @Override
    public void onBackPressed() {
        // Same result rule as toolbar Up: RESULT_OK once any payment has been saved on this
        // screen, otherwise RESULT_CANCELED.
        if (isPaymentAdded){
            this.setResult(RESULT_OK);
        }else{
            this.setResult(RESULT_CANCELED);
        }
        finish();
    }
}
