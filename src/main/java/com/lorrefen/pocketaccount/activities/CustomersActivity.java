/*
 * Shows the customer list, refreshes it after every change, and runs the add, edit and delete
 * flows. loadCustomers is the single refresh path: onCreate, a menu choice, a picked range, a
 * saved form, a confirmed delete and a report result all end in it. filter, rangeStart and
 * rangeEnd are the shared state it reads, and the two range strings matter only while filter is
 * R.id.customRange. Edit and delete arrive from the adapter through ActionListener, and the
 * floating button opens the same form with no customer.
 */
package com.lorrefen.pocketaccount.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorrefen.pocketaccount.R;
import com.lorrefen.pocketaccount.adapters.CustomersAdapter;
import com.lorrefen.pocketaccount.database.DbHelper;
import com.lorrefen.pocketaccount.models.CustomersInfo;
import com.lorrefen.pocketaccount.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lists customers with their totals, filtered by join date from the menu; adds, edits and deletes
 * them. The report screens opened from a row (request code 17) return "isUpdate", and the list
 * reloads when it is true.
 */
public class CustomersActivity extends AppCompatActivity implements View.OnClickListener, CustomersAdapter.ActionListener {

    public static final int REPORT_REQUEST = 17;
    private DbHelper dbHelper;
    private RecyclerView customersRecycler;
    private TextView txtNoCustomers;
    private FloatingActionButton fabAddCustomer;
    private CustomersAdapter customersAdapter;
    /**
     * The join-date filter chosen in the menu, R.id.lifetime for all; a custom range keeps its two
     * yyyy-MM-dd bounds.
     */
    private int filter = R.id.lifetime;
    private String rangeStart, rangeEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customers);
        Utility.setUpToolbarWithBack(this, "Customers");

        // The helper comes from DbHelper.getInstance rather than a new instance, so every query
        // here goes through whatever object the helper class hands out.
        dbHelper = DbHelper.getInstance(this);
        customersRecycler = findViewById(R.id.customersRecycler);
        txtNoCustomers = findViewById(R.id.txtNoCustomers);
        fabAddCustomer = findViewById(R.id.fabAddCustomer);

        // The adapter starts with an empty list and is filled by the loadCustomers call at the end
        // of onCreate. Registering this activity as its listener is what routes a row's edit and
        // delete back to onEdit and onDelete.
        customersAdapter = new CustomersAdapter(this, new ArrayList<CustomersInfo>());
        customersAdapter.setActionListener(this);
        customersRecycler.setLayoutManager(new LinearLayoutManager(this));
        customersRecycler.setAdapter(customersAdapter);
        fabAddCustomer.setOnClickListener(this);

        loadCustomers();
    }

    /**
     * Picks one DbHelper query per menu id. Any id not in the switch, including R.id.lifetime,
     * falls to the default branch and loads every customer. The custom branch passes the two
     * yyyy-MM-dd strings from pickRange unchanged.
     */
    private void loadCustomers() {
        ArrayList<CustomersInfo> customers;
        switch (filter) {
            case R.id.today:
                customers = dbHelper.getTodaysCustomersList();
                break;
            case R.id.lastWeek:
                customers = dbHelper.getLastWeekCustomersList();
                break;
            case R.id.lastMonth:
                customers = dbHelper.getLastMonthCustomersList();
                break;
            case R.id.lastYear:
                customers = dbHelper.getLastYearCustomersList();
                break;
            case R.id.customRange:
                customers = dbHelper.getCustomRangeCustomersList(rangeStart, rangeEnd);
                break;
            default:
                customers = dbHelper.getCustomersList();
        }
        customersAdapter.setData(customers);
        // With no customers the empty-state text shows; once a query returns at least one row it
        // is hidden again.
        txtNoCustomers.setVisibility(customers.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.customers_filter_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The custom range is not stored here. filter changes only after both dates are picked, so
        // cancelling either picker leaves the previous filter and list in place.
        if (item.getItemId() == R.id.customRange) {
            pickRange();
            return true;
        }
        // Every other menu id becomes the filter as it is, so the next reload, for example after a
        // save, keeps the same filter.
        filter = item.getItemId();
        loadCustomers();
        return true;
    }

    /**
     * Asks for the first day, then the last day, and filters once both are picked.
     */
    private void pickRange() {
        pickDate("From date", new DateListener() {
            @Override
            public void onDate(final String start) {
                pickDate("To date", new DateListener() {
                    @Override
                    public void onDate(String end) {
                        rangeStart = start;
                        rangeEnd = end;
                        filter = R.id.customRange;
                        loadCustomers();
                    }
                });
            }
        });
    }

    private interface DateListener {
        void onDate(String date);
    }

    private void pickDate(String title, final DateListener listener) {
        // This is the same yyyy-MM-dd form the range queries receive, so the picked strings go to
        // DbHelper without conversion.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // The picker's month is zero-based, as Calendar's is, so it is passed on as is:
                // day 5 of the third month arrives as month 2 and formats as "...-03-05". picked
                // keeps the current time of day, but the format drops it.
                picked.set(year, month, dayOfMonth);
                listener.onDate(format.format(picked.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(title);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        if (view == fabAddCustomer)
            showCustomerForm(null);
    }

    @Override
    public void onEdit(CustomersInfo customersInfo) {
        showCustomerForm(customersInfo);
    }

    /**
     * One form for both: empty to add a customer, filled in to edit one. A missing name or phone
     * keeps the form open with an error on the field.
     */
    private void showCustomerForm(final CustomersInfo customer) {
        View form = LayoutInflater.from(this).inflate(R.layout.customer_form_dialog, null);
        final EditText edtName = form.findViewById(R.id.edtCustomerName);
        final EditText edtPhone = form.findViewById(R.id.edtPhoneNumber);
        final EditText edtAlternatePhone = form.findViewById(R.id.edtAlternatePhoneNumber);
        final EditText edtEmail = form.findViewById(R.id.edtEmail);
        final EditText edtAddress = form.findViewById(R.id.edtAddress);
        if (customer != null) {
            edtName.setText(customer.getCustomerName());
            edtPhone.setText(customer.getPhoneNumber());
            edtAlternatePhone.setText(customer.getAlternatePhoneNumber());
            edtEmail.setText(customer.getEmailId());
            edtAddress.setText(customer.getAddress());
        }

        // Save is created with a null listener and gets its real listener only after show().
        // getButton returns the button only once the dialog is shown. A listener set there also
        // stops the dialog from closing on its own, so a failed check can keep the form open.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(customer == null ? "Add Customer" : "Edit Customer")
                .setView(form)
                .setPositiveButton("Save", null)
                .setNegativeButton("Cancel", null)
                .create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = edtName.getText().toString().trim();
                String phone = edtPhone.getText().toString().trim();
                // The name is checked before the phone, so only one field shows an error at a
                // time. A value made only of spaces counts as empty because it is trimmed first.
                if (name.length() == 0) {
                    edtName.requestFocus();
                    edtName.setError("Please enter customer name.");
                    return;
                }
                if (phone.length() == 0) {
                    edtPhone.requestFocus();
                    edtPhone.setError("Please enter phone number.");
                    return;
                }
                // The optional fields are not checked and are saved as trimmed strings, which may
                // be empty.
                String alternatePhone = edtAlternatePhone.getText().toString().trim();
                String email = edtEmail.getText().toString().trim();
                String address = edtAddress.getText().toString().trim();
                // The customer captured when the form opened decides the action: null adds a row,
                // and otherwise the update uses that customer's id.
                if (customer == null)
                    dbHelper.addCustomer(name, phone, alternatePhone, email, address);
                else
                    dbHelper.updateCustomer(name, phone, alternatePhone, email, address, customer.getCustomerId());
                // The dialog closes only after the write, and the reload keeps the current filter.
                dialog.dismiss();
                loadCustomers();
            }
        });
    }

    /**
     * Payments and sales go before the customer, as the tables declare no cascade.
     */
    @Override
    public void onDelete(String customerName, final long customerId) {
        new AlertDialog.Builder(this)
                .setTitle("Delete")
                .setMessage("Are you sure you want to delete " + customerName + " with all sales and payments?")
                .setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // All three deletes run and then the list reloads, so the removed row goes
                        // away at once.
                        dbHelper.deletePaymentsOfCustomer(customerId);
                        dbHelper.deleteSalesOfCustomer(customerId);
                        dbHelper.deleteCustomer(customerId);
                        loadCustomers();
                    }
                })
                .setNegativeButton("CANCEL", null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when a report screen finishes without setting a result, and the check skips
        // the reload in that case, as it does when isUpdate is missing or false.
        if (requestCode == REPORT_REQUEST && data != null && data.getBooleanExtra("isUpdate", false))
            loadCustomers();
    }
}
