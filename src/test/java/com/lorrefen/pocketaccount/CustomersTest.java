/*
 * Drives the customer list screen under Robolectric: setUp signs in, opens the customers screen
 * from the dashboard and keeps both activities in fields, then each test adds customers or sales
 * through AppDriver and checks list rows, dialog errors, popup actions, join-date filters and the
 * database. Rows are read back by position, so the assertions also pin down the order in which the
 * list shows customers.
 */
package com.lorrefen.pocketaccount;

import static com.lorrefen.pocketaccount.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrefen.pocketaccount.activities.CustomerSalesReportActivity;
import com.lorrefen.pocketaccount.activities.CustomersActivity;
import com.lorrefen.pocketaccount.activities.MainActivity;
import com.lorrefen.pocketaccount.database.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class CustomersTest {

    private MainActivity main;
    private CustomersActivity customers;

    @Before
    public void setUp() throws Exception {
        reset();
        main = signIn();
        // Order matters: the dashboard click starts the customers screen, and follow then picks up
        // that started activity, which becomes the screen the tests work on.
        click(main, R.id.customersLayout);
        customers = follow(main, CustomersActivity.class);
    }

    /**
     * Reads the text of one view, found by id, inside the row at the given position of the
     * customers list; it always reads the current customers field, so after a test reassigns that
     * field it reads the new screen.
     */
    private String rowText(int position, int id) {
        return ((TextView) row(customers, R.id.customersRecycler, position).findViewById(id)).getText().toString();
    }

    @Test
    public void addedCustomersShowWithTheirTotals() {
        addCustomer(customers, "Asha", "9000000001");
        addCustomer(customers, "Ravi", "9000000002");
        assertEquals(2, count(customers, R.id.customersRecycler));
        // A 500 sale with 200 paid for Asha, so her due is 500 - 200 = 300 as asserted below.
        addSale("Asha", null, "INV1", "500", "200");
        // The screen is started afresh so the list is built again with the new sale; Ravi is then
        // shown first and Asha second, which is not the order they were added.
        customers = start(CustomersActivity.class, null);
        assertEquals("Ravi", rowText(0, R.id.txtCustomerName));
        assertEquals("Asha", rowText(1, R.id.txtCustomerName));
        assertEquals("Total Amount\n500.0", rowText(1, R.id.txtTotalAmount));
        assertEquals("Due Amount\n300.0", rowText(1, R.id.txtDueAmount));
    }

    @Test
    public void emptyNameOrPhoneIsRefused() {
        // An empty name leaves the dialog open with an error on the name field; the second attempt
        // with an empty phone sets the error on the phone field instead.
        addCustomer(customers, "", "9000000001");
        assertTrue(dialog().isShowing());
        assertEquals("Please enter customer name.", ((EditText) dialog().findViewById(R.id.edtCustomerName)).getError());
        addCustomer(customers, "Asha", "");
        assertEquals("Please enter phone number.", ((EditText) dialog().findViewById(R.id.edtPhoneNumber)).getError());
        // Neither refused attempt stored a customer.
        assertEquals(0, DbHelper.getInstance(customers).getCustomersList().size());
    }

    @Test
    public void rowPopupEditsAndCallsTheCustomer() throws Exception {
        addCustomer(customers, "Asha", "9000000001");
        // The edit action from the row popup opens the same dialog, prefilled with the stored
        // name.
        popup(customers, R.id.customersRecycler, 0, R.id.edit);
        EditText name = dialog().findViewById(R.id.edtCustomerName);
        assertEquals("Asha", name.getText().toString());
        name.setText("Asha Rao");
        press(DialogInterface.BUTTON_POSITIVE);
        // The row shows the new name in place while the phone number is kept unchanged.
        assertEquals("Asha Rao", rowText(0, R.id.txtCustomerName));
        assertEquals("9000000001", rowText(0, R.id.txtPhoneNumbers));
        // The popup's call action builds a tel: URI from the stored phone number.
        assertEquals("tel:9000000001", callFromPopup(customers, R.id.customersRecycler, 0).getDataString());
    }

    @Test
    public void deleteRemovesTheCustomerWithSalesAndPayments() throws Exception {
        addCustomer(customers, "Asha", "9000000001");
        addSale("Asha", null, "INV1", "500", "200");
        popup(customers, R.id.customersRecycler, 0, R.id.delete);
        // Deletion asks for confirmation with a message that names the customer.
        assertTrue(dialogMessage().contains("Asha"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count(customers, R.id.customersRecycler));
        DbHelper db = DbHelper.getInstance(customers);
        // The customer's sale and its payment are gone too: total sales is 0 and the first page of
        // payments (offset 0, 10 rows) is empty.
        assertEquals(0.0, db.getTotalSales(), 0);
        assertTrue(db.getPaymentList(0, 10).isEmpty());
        // A freshly started dashboard also reports zero sales.
        MainActivity dashboard = start(MainActivity.class, null);
        assertEquals("0.0", text(dashboard, R.id.txtTotalSales));
    }

    @Test
    public void joinDateFilterShowsOnlyMatchingCustomers() {
        addCustomer(customers, "Old", "9000000001");
        addCustomer(customers, "New", "9000000002");
        // The join date is written straight into the table as yyyy-MM-dd three days back, which
        // puts Old outside today but inside the last week.
        String threeDaysAgo = new SimpleDateFormat("yyyy-MM-dd").format(daysAgo(3).getTime());
        DbHelper.getInstance(customers).getWritableDatabase()
                .execSQL("update customers set join_date = ? where name = 'Old'", new Object[]{threeDaysAgo});
        menu(customers, R.id.today);
        assertEquals(1, count(customers, R.id.customersRecycler));
        assertEquals("New", rowText(0, R.id.txtCustomerName));
        // The last-week filter shows only Old, so New, who joined today, falls outside that range.
        menu(customers, R.id.lastWeek);
        assertEquals("Old", rowText(0, R.id.txtCustomerName));
        assertEquals(1, count(customers, R.id.customersRecycler));
        menu(customers, R.id.customRange);
        // The custom range starts 4 days ago and ends 2 days ago; Old, at 3 days ago, is the only
        // customer inside it.
        pickDate(daysAgo(4));
        pickDate(daysAgo(2));
        assertEquals(1, count(customers, R.id.customersRecycler));
        assertEquals("Old", rowText(0, R.id.txtCustomerName));
        menu(customers, R.id.lifetime);
        assertEquals(2, count(customers, R.id.customersRecycler));
    }

    @Test
    public void listReloadsWhenAReportReturnsAnUpdate() {
        addCustomer(customers, "Asha", "9000000001");
        // Clicking a row opens the customer's sales report for a result.
        row(customers, R.id.customersRecycler, 0).performClick();
        Intent report = shadowOf(customers).getNextStartedActivityForResult().intent;
        assertEquals(CustomerSalesReportActivity.class.getName(), report.getComponent().getClassName());
        addSale("Asha", null, "INV1", "500", "500");
        // The 500.0 total checked next comes from a sale added after the report was opened, so it
        // can only appear if the list reloads when this OK result carries isUpdate true.
        shadowOf(customers).receiveResult(report, Activity.RESULT_OK, new Intent().putExtra("isUpdate", true));
        assertEquals("Total Amount\n500.0", rowText(0, R.id.txtTotalAmount));
    }
}
