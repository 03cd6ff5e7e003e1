/*
 * Drives the sale and payment screens under Robolectric through the static AppDriver helpers, then
 * checks what the database holds through DbHelper. Before each test, setUp adds one customer,
 * Asha, and keeps the helper and her id in the db and ashaId fields, which every later database
 * query uses. The tests cover the form checks on both screens, the first payment a sale records,
 * edits opened from report popups, receipts taken by camera or gallery and then cropped, deleting
 * payments and sharing a sale to WhatsApp.
 */
package com.lorrefen.pocketaccount;

import static com.lorrefen.pocketaccount.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrefen.pocketaccount.activities.AddPaymentActivity;
import com.lorrefen.pocketaccount.activities.AddSalesActivity;
import com.lorrefen.pocketaccount.activities.CustomerPaymentReportActivity;
import com.lorrefen.pocketaccount.activities.CustomerSalesReportActivity;
import com.lorrefen.pocketaccount.activities.CustomersActivity;
import com.lorrefen.pocketaccount.activities.PaymentReportActivity;
import com.lorrefen.pocketaccount.database.DbHelper;
import com.lorrefen.pocketaccount.models.PaymentData;
import com.lorrefen.pocketaccount.models.SalesData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SalesPaymentsTest {

    private DbHelper db;
    private long ashaId;

    @Before
    public void setUp() throws Exception {
        // reset() runs before any activity starts, so Asha, added next, is the customer every
        // check below reads back.
        reset();
        CustomersActivity customers = start(CustomersActivity.class, null);
        addCustomer(customers, "Asha", "9000000001");
        db = DbHelper.getInstance(customers);
        // getLastAddedCustomer is read straight after addCustomer, so the id is Asha's.
        ashaId = db.getLastAddedCustomer().getCustomerId();
    }

    /**
     * The size assertion comes before get(0), so a test fails here if no sale was stored or if a
     * second one was.
     */
    private SalesData onlySale() {
        assertEquals(1, db.getSalesListOfCustomer(ashaId).size());
        return db.getSalesListOfCustomer(ashaId).get(0);
    }

    /**
     * Due dates and payment dates are compared in this yyyy-MM-dd form, while sale titles use
     * dd-MM-yyyy; daysAgo(-5) gives the day five days after today.
     */
    private static String day(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    @Test
    public void partlyPaidSaleIsStoredWithDefaultDueDateAndFirstPayment() {
        // The arguments are customer, sale date (null for today), reference, grand total and paid
        // amount.
        addSale("Asha", null, "INV1", "500", "200");
        assertEquals("Sale added successfully.", dialogMessage());
        SalesData sale = onlySale();
        // The title joins the reference, the sale day and the first payment, for example INV1 with
        // 200 paid today gives "INV1 (<today dd-MM-yyyy>=>200.0)".
        assertEquals("INV1 (" + new SimpleDateFormat("dd-MM-yyyy").format(daysAgo(0).getTime()) + "=>200.0)", sale.getSaleTitle());
        assertEquals(500.0, sale.getGrandTotal(), 0);
        assertEquals(200.0, sale.getPaidAmount(), 0);
        // Only 200 of 500 is paid, so a due date five days after today is set.
        assertEquals(day(daysAgo(-5)), sale.getDueDate());
        PaymentData first = db.getPaymentList(ashaId).get(0);
        assertEquals(200.0, first.getPayment(), 0);
        assertEquals(day(daysAgo(0)), first.getPaymentDate());
    }

    @Test
    public void fullyPaidSaleHasNoDueDate() {
        // Paid equals total (300 of 300), so the due date is stored as an empty string, while the
        // sale date is the one passed, two days back.
        addSale("Asha", daysAgo(2), "INV2", "300", "300");
        SalesData sale = onlySale();
        assertEquals("", sale.getDueDate());
        assertEquals(day(daysAgo(2)), sale.getSaleDate());
    }

    @Test
    public void saleChecksRefuseMissingCustomerReferenceAndOverpayment() {
        AddSalesActivity sale = start(AddSalesActivity.class, null);
        // With nothing picked, the customer check fails first and shows as a dialog; the later
        // checks set errors on the EditText fields instead.
        click(sale, R.id.btnSubmit);
        assertEquals("Please select customer.", dialogMessage());
        click(sale, R.id.customerLayout);
        pickInDialog("Asha");
        type(sale, R.id.edtGrandTotal, "500");
        type(sale, R.id.edtPaidAmount, "200");
        // The amounts are valid here, so only the empty reference is refused.
        click(sale, R.id.btnSubmit);
        assertEquals("Please add reference number.", ((EditText) sale.findViewById(R.id.edtReferenceNumber)).getError());
        type(sale, R.id.edtReferenceNumber, "INV3");
        // 600 is more than the total of 500.
        type(sale, R.id.edtPaidAmount, "600");
        click(sale, R.id.btnSubmit);
        assertEquals("Payment must be equal or less than total amount", ((EditText) sale.findViewById(R.id.edtPaidAmount)).getError());
        // A lone "." as the total leaves the due amount empty, so the error lands on edtDueAmount
        // and not on the total.
        type(sale, R.id.edtGrandTotal, ".");
        click(sale, R.id.btnSubmit);
        assertEquals("Due amount can't be empty.", ((EditText) sale.findViewById(R.id.edtDueAmount)).getError());
        // None of the refused submits stored a sale.
        assertTrue(db.getSalesListOfCustomer(ashaId).isEmpty());
    }

    @Test
    public void paymentRaisesThePaidAmountOfItsSale() {
        addSale("Asha", null, "INV1", "500", "200");
        AddPaymentActivity payment = addPayment("Asha", "INV1", "100");
        assertEquals("Payment Added Successfully.", dialogMessage());
        // 200 paid with the sale plus this 100 gives 300.
        assertEquals(300.0, onlySale().getPaidAmount(), 0);
        // The sale's own first payment plus the one just added.
        assertEquals(2, db.getPaymentList(ashaId).size());
        // Pressing OK on the success dialog closes the screen with RESULT_OK.
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
    }

    @Test
    public void paymentChecksRefuseZeroOverDueAndNothingPicked() {
        addSale("Asha", null, "INV1", "500", "200");
        AddPaymentActivity empty = start(AddPaymentActivity.class, null);
        click(empty, R.id.btnSubmit);
        assertEquals("Please select customer.", dialogMessage());
        AddPaymentActivity zero = addPayment("Asha", "INV1", "0");
        assertEquals("Payment must be greater than 0", ((EditText) zero.findViewById(R.id.edtPayment)).getError());
        // The due amount is 500 - 200 = 300, so 301 is one over.
        AddPaymentActivity tooMuch = addPayment("Asha", "INV1", "301");
        assertEquals("Payment must be equal or less than due amount", ((EditText) tooMuch.findViewById(R.id.edtPayment)).getError());
        // A lone "." is refused with the same message as 0.
        AddPaymentActivity dot = addPayment("Asha", "INV1", ".");
        assertEquals("Payment must be greater than 0", ((EditText) dot.findViewById(R.id.edtPayment)).getError());
        // a sale picked for one customer is dropped when another customer is picked
        addCustomer(start(CustomersActivity.class, null), "Ravi", "9000000002");
        addSale("Ravi", null, "INV2", "300", "100");
        AddPaymentActivity switched = start(AddPaymentActivity.class, null);
        click(switched, R.id.customerLayout);
        pickInDialog("Asha");
        click(switched, R.id.salesLayout);
        pickInDialog("INV1");
        // Picking another customer drops INV1, so the submit stops at the sale check and the 50 is
        // stored nowhere.
        click(switched, R.id.customerLayout);
        pickInDialog("Ravi");
        type(switched, R.id.edtPayment, "50");
        click(switched, R.id.btnSubmit);
        assertEquals("Please select sale.", dialogMessage());
        // Asha's sale still shows only its first 200, and Ravi's sale is kept apart, so onlySale
        // still finds one.
        assertEquals(200.0, onlySale().getPaidAmount(), 0);
    }

    @Test
    public void editingSaleAndPaymentChangesStoredValues() throws Exception {
        addSale("Asha", null, "INV1", "500", "200");
        CustomerSalesReportActivity sales = start(CustomerSalesReportActivity.class, new Intent().putExtra("customerId", ashaId));
        // The arguments are the activity, the list, the row index and the popup menu item to
        // choose.
        popup(sales, R.id.salesRecycler, 0, R.id.edit);
        AddSalesActivity edit = follow(sales, AddSalesActivity.class);
        assertEquals("INV1", text(edit, R.id.edtReferenceNumber));
        type(edit, R.id.edtGrandTotal, "800");
        type(edit, R.id.edtPaidAmount, "250");
        click(edit, R.id.btnSubmit);
        assertEquals("Sale updated successfully.", dialogMessage());
        assertEquals(800.0, onlySale().getGrandTotal(), 0);
        // Changing paid from 200 to 250 rewrites the sale's one payment rather than adding a
        // second.
        assertEquals(250.0, db.getPaymentList(ashaId).get(0).getPayment(), 0);

        addPayment("Asha", "INV1", "100");
        CustomerPaymentReportActivity payments = start(CustomerPaymentReportActivity.class, new Intent().putExtra("customerId", ashaId));
        popup(payments, R.id.paymentRecycler, 0, R.id.edit);
        AddPaymentActivity editPayment = follow(payments, AddPaymentActivity.class);
        // Row 0 is the newer 100 payment, and the field shows 250.0, the sale's other payments;
        // replacing 100 with 150 gives 250 + 150 = 400, and get(0) now reads 150.
        assertEquals("250.0", text(editPayment, R.id.edtPaidAmount));
        type(editPayment, R.id.edtPayment, "150");
        click(editPayment, R.id.btnSubmit);
        assertEquals("Payment updated successfully.", dialogMessage());
        assertEquals(400.0, onlySale().getPaidAmount(), 0);
        assertEquals(150.0, db.getPaymentList(ashaId).get(0).getPayment(), 0);

        // with two payments the sale's paid amount is locked
        popup(sales, R.id.salesRecycler, 0, R.id.edit);
        AddSalesActivity locked = follow(sales, AddSalesActivity.class);
        // A null key listener means the paid field can't be typed into.
        assertNull(((EditText) locked.findViewById(R.id.edtPaidAmount)).getKeyListener());
    }

    /**
     * Add receipt, storage permission, camera (or gallery when a picked file is given), then crop,
     * each outside screen answered as a user would.
     */
    private static void takeReceipt(Activity activity, File fromGallery) throws Exception {
        // With the permission already granted, btnAddReceipt goes straight to the camera/gallery
        // choice (compare the permission request in receiptFromCameraAndCropIsListedAndStored).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, R.id.btnAddReceipt);
        dialog().findViewById(fromGallery == null ? R.id.cameraLayout : R.id.galleryLayout).performClick();
        // idle lets the started activity be recorded before it is read.
        idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (fromGallery == null) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
            Uri photo = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = activity.getContentResolver().openOutputStream(photo)) {
                // These four bytes are what receiptFromCameraAndCropIsListedAndStored later checks
                // by file length.
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            }
            // The camera answers with no data; the photo is already at the EXTRA_OUTPUT uri the
            // app supplied.
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, request.getAction());
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(fromGallery)));
        }
        // A crop request follows either source.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        // The crop is answered with the output uri it was given, so nothing is written to that uri
        // here.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, (Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        // idle again so the receipt list picks up the result.
        idle();
    }

    @Test
    public void receiptFromCameraAndCropIsListedAndStored() throws Exception {
        AddSalesActivity sale = start(AddSalesActivity.class, null);
        click(sale, R.id.btnAddReceipt);
        // The permission isn't granted yet, so pressing the button asks for it with request code
        // 1.
        assertEquals(1, shadowOf(sale).getLastRequestedPermission().requestCode);
        // Denying it shows the toast below.
        sale.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("You need to give access to sdcard in order to add receipt.", ShadowToast.getTextOfLatestToast());
        takeReceipt(sale, null);
        RecyclerView receipts = sale.findViewById(R.id.receiptsRecycler);
        assertEquals(1, receipts.getAdapter().getItemCount());
        // Fully paid, 500 of 500.
        submitSale(sale, "Asha", null, "INV1", "500", "500");
        String path = onlySale().getReceipts().get(0);
        // The stored copy has the four bytes written at the camera step.
        assertTrue(path.endsWith(".png") && new File(path).length() == 4);
        // The sale's receipt is also attached to its first payment.
        assertEquals(path, db.getPaymentList(ashaId).get(0).getReceipts().get(0));
    }

    @Test
    public void receiptFromGalleryIsStoredWithThePaymentAndStaysWithItsRow() throws Exception {
        addSale("Asha", null, "INV1", "500", "200");
        AddPaymentActivity payment = start(AddPaymentActivity.class, null);
        File picked = new File(payment.getCacheDir(), "bill.png");
        // These three bytes are compared with the stored copy below.
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        takeReceipt(payment, picked);
        submitPayment(payment, "Asha", "INV1", "100");
        String path = db.getPaymentList(ashaId).get(0).getReceipts().get(0);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(path).toPath()));

        // all payments: 50 (no receipt), 100 (the receipt), 200 (no receipt); a cancelled delete
        // spares its row, and the row that moves up keeps its own receipt
        addPayment("Asha", "INV1", "50");
        PaymentReportActivity payments = start(PaymentReportActivity.class, null);
        // Row 2 is the 200 payment; its delete is cancelled.
        popup(payments, R.id.paymentRecycler, 2, R.id.delete);
        press(DialogInterface.BUTTON_NEGATIVE);
        // Row 0 is the 50 payment; deleting it leaves 200 + 100 = 300 paid.
        popup(payments, R.id.paymentRecycler, 0, R.id.delete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, count(payments, R.id.paymentRecycler));
        // The 100 payment has moved up to row 0 and still has its one receipt.
        RecyclerView receipts = row(payments, R.id.paymentRecycler, 0).findViewById(R.id.receiptsRecycler);
        assertEquals(1, receipts.getAdapter().getItemCount());
        assertEquals(300.0, onlySale().getPaidAmount(), 0);
    }

    @Test
    public void sharingASaleHandsWhatsAppTheTextAndImage() throws Exception {
        AddSalesActivity sale = start(AddSalesActivity.class, null);
        takeReceipt(sale, null);
        submitSale(sale, "Asha", null, "INV1", "500", "100");

        CustomerSalesReportActivity report = start(CustomerSalesReportActivity.class, new Intent().putExtra("customerId", ashaId));
        popup(report, R.id.salesRecycler, 0, R.id.shareOnWhatsApp);
        // With no WhatsApp activity registered, sharing only shows this toast.
        assertEquals("WhatsApp is not installed.", ShadowToast.getTextOfLatestToast());

        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(report.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(report.getPackageManager()).addIntentFilterForActivity(whatsApp, filter);
        popup(report, R.id.salesRecycler, 0, R.id.shareOnWhatsApp);
        Intent shared = shadowOf(report).getNextStartedActivity();
        assertEquals("com.whatsapp", shared.getPackage());
        // The jid is Asha's phone number, 9000000001, with this suffix.
        assertEquals("9000000001@s.whatsapp.net", shared.getStringExtra("jid"));
        // 500 total minus 100 paid leaves 400 due.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("*Total Due Amount : 400.0*"));
        Uri image = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // The receipt goes out as a content uri whose last segment is the stored file's name.
        assertEquals("content", image.getScheme());
        assertEquals(new java.io.File(onlySale().getReceipts().get(0)).getName(), image.getLastPathSegment());
    }
}
