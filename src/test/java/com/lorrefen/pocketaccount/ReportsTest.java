/*
 * Exercises the dashboard, the per-customer sales and payment reports and the all-payments report
 * against one data set built in setUp. Across all time that data sums to 1000 sold (500 + 200 +
 * 300), 500 paid (200 + 200 + 100) and 500 due, and each test checks how period filters, search,
 * popups and deletes change these figures. Screens are opened directly with start or followed from
 * a click, and private adapter fields are read by reflection to drive selection-mode deletes.
 */
package com.lorrefen.pocketaccount;

import static com.lorrefen.pocketaccount.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.InterstitialAd;
import com.lorrefen.pocketaccount.activities.AddPaymentActivity;
import com.lorrefen.pocketaccount.activities.AddSalesActivity;
import com.lorrefen.pocketaccount.activities.CustomerPaymentReportActivity;
import com.lorrefen.pocketaccount.activities.CustomerSalesReportActivity;
import com.lorrefen.pocketaccount.activities.CustomersActivity;
import com.lorrefen.pocketaccount.activities.MainActivity;
import com.lorrefen.pocketaccount.activities.PaymentReportActivity;
import com.lorrefen.pocketaccount.ads.LoadAds;
import com.lorrefen.pocketaccount.database.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private DbHelper db;
    private long ashaId;

    @Before
    public void setUp() throws Exception {
        reset();
        CustomersActivity customers = start(CustomersActivity.class, null);
        addCustomer(customers, "Asha", "9000000001");
        addCustomer(customers, "Ravi", "9000000002");
        db = DbHelper.getInstance(customers);
        // The list shows Ravi before Asha, so Asha is at index 1.
        ashaId = db.getCustomersList().get(1).getCustomerId();
        // Asha: 500 sold 10 days ago, 200 paid then, due 5 days ago; 200 sold and paid today.
        addSale("Asha", daysAgo(10), "INV1", "500", "200");
        addSale("Asha", null, "INV3", "200", "200");
        // Ravi: 300 sold 3 days ago, 100 paid then, due yesterday.
        AddSalesActivity sale = start(AddSalesActivity.class, null);
        // Ravi's sale is entered field by field through the form so that its due date can be
        // picked.
        click(sale, R.id.customerLayout);
        pickInDialog("Ravi");
        click(sale, R.id.edtSalesDate);
        pickDate(daysAgo(3));
        type(sale, R.id.edtReferenceNumber, "INV2");
        type(sale, R.id.edtGrandTotal, "300");
        type(sale, R.id.edtPaidAmount, "100");
        click(sale, R.id.edtDueDate);
        pickDate(daysAgo(1));
        click(sale, R.id.btnSubmit);
    }

    /**
     * Joins sales, paid and due as text with "/", for example "1000.0/500.0/500.0"; the paid view
     * id is passed in because the screens use different ids for it.
     */
    private static String totals(android.app.Activity activity, int paidId) {
        return text(activity, R.id.txtTotalSales) + "/" + text(activity, paidId) + "/" + text(activity, R.id.txtTotalDue);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only looks at the object's own class, so the field must be declared
        // there and not inherited.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Taps the Delete action of the adapter's selection mode and confirms. */
    private static void deleteSelected(RecyclerView list) throws Exception {
        // Selection mode must already be active, or there is no action mode to read; the first
        // menu item is taken as the delete action and the confirm dialog is accepted.
        ActionMode mode = (ActionMode) field(list.getAdapter(), "actionMode");
        ((ActionMode.Callback) field(list.getAdapter(), "actionModeCallbacks")).onActionItemClicked(mode, mode.getMenu().getItem(0));
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void dashboardShowsTotalsAndDueCardsForEachPeriod() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        // 1000 = 500 + 200 + 300, 500 = 200 + 200 + 100, and due is the difference, 500.
        assertEquals("1000.0/500.0/500.0", totals(main, R.id.txtTotalPayment));
        // Two due cards, with Asha first showing 300 left from INV1 (500 - 200) as her first due
        // sale.
        assertEquals(2, count(main, R.id.todaysDueRecycler));
        View asha = row(main, R.id.todaysDueRecycler, 0);
        assertEquals("Asha", ((TextView) asha.findViewById(R.id.txtCustomerName)).getText().toString());
        assertEquals("Total Due\n300.0", ((TextView) asha.findViewById(R.id.txtDueAmount)).getText().toString());
        View firstDue = row((RecyclerView) asha.findViewById(R.id.salesRecycler), 0);
        assertTrue(((TextView) firstDue).getText().toString().startsWith("1. INV1 ("));

        menu(main, R.id.today);
        // Today only INV3 counts, 200 sold and 200 paid, so nothing is due and the no-due message
        // is shown.
        assertEquals("200.0/200.0/0.0", totals(main, R.id.txtTotalPayment));
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtNoDue).getVisibility());
        // Yesterday has no sales, yet Ravi's card is the only due card, matching his due date of
        // yesterday.
        menu(main, R.id.yesterday);
        assertEquals("0.0/0.0/0.0", totals(main, R.id.txtTotalPayment));
        assertEquals("Ravi", ((TextView) row(main, R.id.todaysDueRecycler, 0).findViewById(R.id.txtCustomerName)).getText().toString());
        assertEquals(1, count(main, R.id.todaysDueRecycler));
        menu(main, R.id.lastWeek);
        // INV2 (300) plus INV3 (200) gives 500 sold, 100 + 200 = 300 paid and 200 due; INV1, sold
        // 10 days ago, is left out.
        assertEquals("500.0/300.0/200.0", totals(main, R.id.txtTotalPayment));
        assertEquals(2, count(main, R.id.todaysDueRecycler));
        assertEquals("Last 7 days due", text(main, R.id.txtDueDuration));

        row(main, R.id.todaysDueRecycler, 0).performClick();
        assertEquals(CustomerSalesReportActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The second due card is Ravi, and its call action dials his stored number.
        assertEquals("tel:9000000002", callFromPopup(main, R.id.todaysDueRecycler, 1).getDataString());
        popup(main, R.id.todaysDueRecycler, 1, R.id.paymentReport);
        assertEquals("Ravi", text(follow(main, CustomerPaymentReportActivity.class), R.id.txtCustomerName));
        // Sending a WhatsApp reminder without the app installed only shows a toast.
        popup(main, R.id.todaysDueRecycler, 1, R.id.sendWhatsApp);
        assertEquals("WhatsApp is not installed.", ShadowToast.getTextOfLatestToast());
        click(main, R.id.addSalesLayout);
        follow(main, AddSalesActivity.class);
        click(main, R.id.addPaymentLayout);
        follow(main, AddPaymentActivity.class);
        LoadAds ads = LoadAds.getInstance(main);
        // After showFullAd(1) the interstitial ad held by LoadAds is loaded.
        ads.showFullAd(1);
        assertTrue(((InterstitialAd) field(ads, "interstitialAds")).isLoaded());
    }

    @Test
    public void salesReportSearchesAndDeletesSelectedSalesWithTheirPayments() throws Exception {
        CustomerSalesReportActivity report = start(CustomerSalesReportActivity.class, new Intent().putExtra("customerId", ashaId));
        assertEquals(View.VISIBLE, report.findViewById(R.id.adView).getVisibility());
        // Asha alone: 500 + 200 = 700 sold, 200 + 200 = 400 paid, 300 due.
        assertEquals("700.0/400.0/300.0", totals(report, R.id.txtTotalPaid));
        ((SearchView) shadowOf(report).getOptionsMenu().findItem(R.id.menu_search).getActionView()).setQuery("inv3", false);
        // Search matches the reference regardless of case: "inv3" finds INV3 only; the next line
        // clears the query.
        assertEquals(1, count(report, R.id.salesRecycler));
        ((SearchView) shadowOf(report).getOptionsMenu().findItem(R.id.menu_search).getActionView()).setQuery("", false);
        menu(report, R.id.today);
        assertEquals("200.0/200.0/0.0", totals(report, R.id.txtTotalPaid));
        menu(report, R.id.lifetime);
        // In the lifetime view, row 1 is the sale with 300 still due, so the payment form opens
        // prefilled with 300.0.
        popup(report, R.id.salesRecycler, 1, R.id.makePayment);
        AddPaymentActivity payment = follow(report, AddPaymentActivity.class);
        assertEquals("300.0", text(payment, R.id.edtDueAmount));
        click(report, R.id.fabAddSales);
        assertEquals("Asha", text(follow(report, AddSalesActivity.class), R.id.txtCustomerName));

        // a delete cancelled from the row popup leaves that sale out of the next selection
        RecyclerView list = report.findViewById(R.id.salesRecycler);
        popup(report, R.id.salesRecycler, 0, R.id.delete);
        press(DialogInterface.BUTTON_NEGATIVE);
        // A long click on a card starts selection mode with that sale selected.
        row(list, 1).findViewById(R.id.mainSelectableCard).performLongClick();
        deleteSelected(list);
        // Only the selected sale was deleted; the next long click selects the remaining one.
        assertEquals(1, count(report, R.id.salesRecycler));
        row(list, 0).findViewById(R.id.mainSelectableCard).performLongClick();
        deleteSelected(list);
        assertEquals(0, count(report, R.id.salesRecycler));
        assertEquals("0.0/0.0/0.0", totals(report, R.id.txtTotalPaid));
        // With both sales deleted, Asha's payments are gone as well.
        assertTrue(db.getPaymentList(ashaId).isEmpty());
    }

    @Test
    public void paymentReportDeleteLowersTheSalesPaidAmount() throws Exception {
        // An extra 100 on INV1 gives Asha three payments: 200 and 100 on INV1 and 200 on INV3, so
        // paid is 500 and due 200.
        addPayment("Asha", "INV1", "100");
        CustomerPaymentReportActivity report = start(CustomerPaymentReportActivity.class, new Intent().putExtra("customerId", ashaId));
        assertEquals(View.VISIBLE, report.findViewById(R.id.adView).getVisibility());
        assertEquals(3, count(report, R.id.paymentRecycler));
        click(report, R.id.fabAddSales);
        assertEquals("Asha", text(follow(report, AddPaymentActivity.class), R.id.txtCustomerName));
        assertEquals("700.0/500.0/200.0", totals(report, R.id.txtTotalPaid));
        ((SearchView) shadowOf(report).getOptionsMenu().findItem(R.id.menu_search).getActionView()).setQuery("inv1", false);
        // The search "inv1" matches both payments on INV1.
        assertEquals(2, count(report, R.id.paymentRecycler));
        RecyclerView list = report.findViewById(R.id.paymentRecycler);
        // The select menu item starts selection mode, so a plain click selects the first matching
        // payment.
        menu(report, R.id.select);
        row(list, 0).findViewById(R.id.mainSelectableCard).performClick();
        deleteSelected(list);
        // The deleted payment was the 100 one, so INV1, at index 1 of Asha's sales, keeps 200 paid
        // and totals drop back to 400 paid and 300 due.
        assertEquals(200.0, db.getTotalPaidOfSale(db.getSalesListOfCustomer(ashaId).get(1).getSalesId()), 0);
        assertEquals("700.0/400.0/300.0", totals(report, R.id.txtTotalPaid));
    }

    @Test
    public void allPaymentsShowTenThenMoreAtTheEndAndSearchByCustomer() {
        // 22 more Ravi sales, each with 1 paid, bring the total number of payments to 3 + 22 = 25.
        for (int i = 4; i < 26; i++)
            addSale("Ravi", null, "INV" + i, "2", "1");
        MainActivity main = start(MainActivity.class, null);
        menu(main, R.id.payment_report);
        PaymentReportActivity payments = follow(main, PaymentReportActivity.class);
        assertEquals(View.VISIBLE, payments.findViewById(R.id.adView).getVisibility());
        // The report first shows 10 payments; reaching row 9, the last one loaded, and running
        // queued work loads the other 15.
        assertEquals(10, count(payments, R.id.paymentRecycler));
        row(payments, R.id.paymentRecycler, 9);
        idle();
        assertEquals(25, count(payments, R.id.paymentRecycler));
        ((SearchView) shadowOf(payments).getOptionsMenu().findItem(R.id.menu_search).getActionView()).setQuery("asha", false);
        // The search "asha" matches her two payments.
        assertEquals(2, count(payments, R.id.paymentRecycler));
        menu(payments, R.id.yesterday);
        // Yesterday has no payments, so totals are zero and the empty message is shown.
        assertEquals("0.0/0.0/0.0", totals(payments, R.id.txtTotalPaid));
        assertEquals(View.VISIBLE, payments.findViewById(R.id.txtNoPayment).getVisibility());
    }
}
