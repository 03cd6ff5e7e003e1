/*
 * Gives tests a small vocabulary of user actions on the app under Robolectric's paused main
 * looper. Call reset before each test. Most actions then end with idle(), so the work they post
 * runs before the next step. start and follow bring up activities. click, type, menu, press and
 * pickDate act on the screen or on the latest dialog. row, popup and pickInDialog reach
 * RecyclerView items, and addSale and addPayment chain these into whole forms.
 */
package com.lorrefen.pocketaccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.lorrefen.pocketaccount.activities.AddPaymentActivity;
import com.lorrefen.pocketaccount.activities.AddSalesActivity;
import com.lorrefen.pocketaccount.activities.CustomersActivity;
import com.lorrefen.pocketaccount.activities.LoginActivity;
import com.lorrefen.pocketaccount.activities.MainActivity;
import com.lorrefen.pocketaccount.database.DbHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * Drives the app as a user would under Robolectric: taps, menus, dialogs, and the answers of the
 * outside screens (account chooser, camera, crop, Drive picker) that the person running it gives.
 */
public class AppDriver {

    /** An empty database and background work run at once, so each test starts from nothing. */
    public static void reset() throws Exception {
        // The static DbHelper field is set to null before the file is deleted, so that no helper
        // object from an earlier test carries into this one.
        DbHelper.dbHelper = null;
        // FileProvider caches its roots for the process; each test has new app folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The database file is deleted from DATABASE_PATH, so the next query starts with no data.
        new java.io.File(DbHelper.DATABASE_PATH + DbHelper.DATABASE_NAME).delete();
        // Tasks sent to the AsyncTask executor now run inline on the calling thread. Their
        // onPostExecute is still posted to the main looper and runs on the next idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void idle() {
        // Runs every task queued on the paused main looper, such as posted callbacks and dialog
        // updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible. The
        // idle() that follows then runs anything those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** Follows the intent that `from` started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Only the next started intent is checked, by class name. If nothing was started, next is
        // null and the test fails with that in the message.
        if (next == null || !next.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        return start(type, next);
    }

    /** The launcher, the Google button, and the account chooser answered with an account. */
    public static MainActivity signIn(String... grantedScopes) {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.btnSignIn);
        // This Intent stands in for the account chooser's reply. The granted scopes are added only
        // when at least one is passed.
        Intent data = new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME, "shop@example.com");
        if (grantedScopes.length > 0)
            data.putExtra(GoogleSignIn.EXTRA_GRANTED_SCOPES, grantedScopes);
        // receiveResult sends RESULT_OK and data to onActivityResult, using the request code under
        // which the sign-in intent was started.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        return follow(login, MainActivity.class);
    }

    public static void click(Activity activity, int id) {
        // performClick runs the listener at once, and idle() then runs what it posted, such as a
        // dialog's show.
        activity.findViewById(id).performClick();
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    public static Dialog dialog() {
        // This returns the dialog that was shown last, so every helper that reads it must be
        // called right after the action that opens that dialog.
        return ShadowDialog.getLatestDialog();
    }

    public static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    public static void press(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        idle();
    }

    /** Picks a date in the date picker dialog that is showing. */
    public static void pickDate(Calendar date) {
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // The picker is moved to the wanted day, and its positive button then fires the screen's
        // OnDateSetListener with that year, month and day.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static Calendar daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        // Counting back in days crosses month and year boundaries and keeps the current time of
        // day. For example, daysAgo(0) is now and daysAgo(7) is a week back.
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return calendar;
    }

    /** The row at position, laid out as on a phone screen. */
    public static View row(Activity activity, int recyclerId, int position) {
        RecyclerView recycler = activity.findViewById(recyclerId);
        return row(recycler, position);
    }

    public static View row(RecyclerView recycler, int position) {
        // The size is fixed at 1080 by 1920 pixels, because without a layout pass the RecyclerView
        // has no bound rows.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        // scrollToPosition takes effect only on the next layout. A second measure and layout
        // therefore binds the row at position, so that findViewHolderForAdapterPosition returns
        // it.
        recycler.scrollToPosition(position);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    public static int count(Activity activity, int recyclerId) {
        // The count comes from the adapter, so it includes rows that are off screen.
        return ((RecyclerView) activity.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    /** Opens a row's ⋮ popup and picks an item of it. */
    public static void popup(Activity activity, int recyclerId, int position, int itemId) throws Exception {
        RecyclerView recycler = activity.findViewById(recyclerId);
        row(recycler, position).findViewById(R.id.txtMoreOption).performClick();
        // The adapter must keep the last opened PopupMenu in a field named popup.
        // performIdentifierAction then runs the item's click listener without showing the menu.
        Field field = recycler.getAdapter().getClass().getDeclaredField("popup");
        field.setAccessible(true);
        ((PopupMenu) field.get(recycler.getAdapter())).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Picks Call in a row's popup: the call permission is asked for, granted, and Call picked again. */
    public static Intent callFromPopup(Activity activity, int recyclerId, int position) throws Exception {
        // The first pick only asks for CALL_PHONE, and the assert checks that the request was
        // made.
        popup(activity, recyclerId, position, R.id.call);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Started activities are cleared after permission is granted, so the returned intent is
        // the one from the second pick.
        shadowOf(activity).clearNextStartedActivities();
        popup(activity, recyclerId, position, R.id.call);
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void addCustomer(CustomersActivity customers, String name, String phone) {
        click(customers, R.id.fabAddCustomer);
        // The floating button has just opened the form, so the latest dialog is that form.
        Dialog form = dialog();
        ((EditText) form.findViewById(R.id.edtCustomerName)).setText(name);
        ((EditText) form.findViewById(R.id.edtPhoneNumber)).setText(phone);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the row of the pick dialog (customer or sale) whose text contains `label`. */
    public static void pickInDialog(String label) {
        RecyclerView list = dialog().findViewById(R.id.customersRecycler);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = row(list, i);
            // Customer rows and sale rows use different title views. The row's own layout decides
            // which one is read.
            TextView title = item.findViewById(item.findViewById(R.id.txtCustomerName) != null ? R.id.txtCustomerName : R.id.txtSaleTitle);
            // The match is on contained text, so the first row whose title contains label wins.
            // For example, "Ann" would also match "Anna".
            if (title.getText().toString().contains(label)) {
                item.findViewById(R.id.mainLayout).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no " + label + " to pick");
    }

    /** A sale entered on the Add sale screen: customer, sale date, reference, total and paid. */
    public static AddSalesActivity addSale(String customer, Calendar saleDate, String reference, String total, String paid) {
        return submitSale(start(AddSalesActivity.class, null), customer, saleDate, reference, total, paid);
    }

    public static AddSalesActivity submitSale(AddSalesActivity sale, String customer, Calendar saleDate, String reference, String total, String paid) {
        click(sale, R.id.customerLayout);
        pickInDialog(customer);
        // A null saleDate leaves the date that the screen itself sets in place.
        if (saleDate != null) {
            click(sale, R.id.edtSalesDate);
            pickDate(saleDate);
        }
        type(sale, R.id.edtReferenceNumber, reference);
        type(sale, R.id.edtGrandTotal, total);
        type(sale, R.id.edtPaidAmount, paid);
        // The activity is returned without any check, so the test can look at its dialog, result
        // or finishing state.
        click(sale, R.id.btnSubmit);
        return sale;
    }

    /** A payment entered on the Add payment screen for a customer's due sale. */
    public static AddPaymentActivity addPayment(String customer, String saleReference, String amount) {
        return submitPayment(start(AddPaymentActivity.class, null), customer, saleReference, amount);
    }

    public static AddPaymentActivity submitPayment(AddPaymentActivity payment, String customer, String saleReference, String amount) {
        click(payment, R.id.customerLayout);
        // pickInDialog reads the latest dialog, so each pick must follow its own click: first the
        // customer, then the sale.
        pickInDialog(customer);
        click(payment, R.id.salesLayout);
        pickInDialog(saleReference);
        type(payment, R.id.edtPayment, amount);
        click(payment, R.id.btnSubmit);
        return payment;
    }
}
