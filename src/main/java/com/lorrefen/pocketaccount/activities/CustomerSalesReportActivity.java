/*
 * Shows every sale of one customer, with totals for sales, paid and due, a period filter, a title
 * search, sharing of the list and a button that opens AddSalesActivity. onCreate reads the
 * customer id and builds the views in defineIds. Period menu items set dataDuration and call
 * fetchData, which stores startDate and endDate, reloads salesDataList and then calls
 * setStatistics, which reads those fields. The share item turns the current period's sales into a
 * text summary and passes it to AppData.shareItem along with the receipt URIs. Adding a sale sets
 * isUpdateCustomers, and leaving the screen returns it as "isUpdate".
 */
package com.lorrefen.pocketaccount.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorrefen.pocketaccount.R;
import com.lorrefen.pocketaccount.adapters.CustomerSalesListAdapter;
import com.lorrefen.pocketaccount.ads.LoadAds;
import com.lorrefen.pocketaccount.database.DbHelper;
import com.lorrefen.pocketaccount.models.SalesData;
import com.lorrefen.pocketaccount.utils.AppData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutionException;

public class CustomerSalesReportActivity extends AppCompatActivity implements View.OnClickListener {
    private DbHelper dbHelper;
    private long customerId;
    /**
     * Request code for AddSalesActivity, matched in onActivityResult.
     */
    public static final int SALES_ADDED = 1;
    private TextView txtCustomerName, txtTotalSales, txtTotalPaid, txtTotalDue, txtNoSales;
    private ArrayList<SalesData> salesDataList;
    private FloatingActionButton fabAddSales;
    private RecyclerView salesRecycler;
    private CustomerSalesListAdapter customerSalesListAdapter;
    /**
     * Dates as "yyyy-MM-dd" strings, set only by fetchData and read by setStatistics when
     * dataDuration is not 5.
     */
    private String startDate, endDate;
    /**
     * Period code: 0 today, 1 yesterday, 2 last 7 days, 3 last 30 days, 4 last 365 days, 5
     * lifetime. The default 5 means the first statistics call needs no dates.
     */
    private int dataDuration = 5;
    public boolean isUpdateCustomers;
    private ImageView imgProfilePic;
    /**
     * Customer phone used both by the adapter and as the share target. It stays null when the
     * customer record has fewer than two fields.
     */
    private String phoneNumber;
    private MenuItem searchItem;
    private SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_sales_report);
        // The caller must supply a long "customerId" extra.
        customerId = getIntent().getExtras().getLong("customerId");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("All Sales");
        // The up arrow mirrors onBackPressed, so the caller gets the "isUpdate" flag either way.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("isUpdate", isUpdateCustomers);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Needed before defineIds, which queries sales and customer info at once.
        dbHelper = DbHelper.getInstance(this);
        defineIds();
        //Load banner ads
        LoadAds loadAds = LoadAds.getInstance(this);
        AdView adView = findViewById(R.id.adView);
        loadAds.loadBanner(adView);
    }

    private void defineIds() {
        txtCustomerName = findViewById(R.id.txtCustomerName);
        imgProfilePic = findViewById(R.id.imgProfilePic);
        txtTotalSales = findViewById(R.id.txtTotalSales);
        txtTotalPaid = findViewById(R.id.txtTotalPaid);
        txtTotalDue = findViewById(R.id.txtTotalDue);
        txtNoSales = findViewById(R.id.txtNoSales);
        fabAddSales = findViewById(R.id.fabAddSales);
        salesRecycler = findViewById(R.id.salesRecycler);
        // Lifetime list, loaded while dataDuration is still 5, so setStatistics below uses the
        // queries that take no dates.
        salesDataList = dbHelper.getSalesListOfCustomer(customerId);
        setStatistics();

        //get customer name from customer id
        String[] customerDetails = dbHelper.getCustomerInfoFromId(customerId);
        // A null result or one with fewer than two fields leaves the name view unchanged and the
        // phone null.
        if (customerDetails != null) {
            if (customerDetails.length > 1) {
                txtCustomerName.setText(customerDetails[0]);
                phoneNumber = customerDetails[1];
            }
        }
        // The adapter gets the list object and the customer id. setData later replaces what it
        // shows, while salesDataList keeps the whole current period for search and sharing.
        customerSalesListAdapter = new CustomerSalesListAdapter(this, salesDataList, phoneNumber, customerId);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        salesRecycler.setLayoutManager(layoutManager);
        salesRecycler.setAdapter(customerSalesListAdapter);
        if (salesDataList == null || salesDataList.size() == 0) {
            txtNoSales.setVisibility(View.VISIBLE);
        } else {
            txtNoSales.setVisibility(View.GONE);
        }
        fabAddSales.setOnClickListener(this);
    }

    /**
     * Due is sales minus paid. For example, sales 800.0 and paid 650.0 show 150.0, with each
     * double turned into text by concatenation.
     */
    public void setStatistics() {
        double totalSales, totalPaid, totalDue;
        if (dataDuration == 5) {
            totalSales = dbHelper.getTotalSalesOfCustomer(customerId);
            totalPaid = dbHelper.getTotalPaidOfCustomer(customerId);
        } else {
            totalSales = dbHelper.getTotalSalesOfCustomer(startDate, endDate, customerId);
            totalPaid = dbHelper.getTotalPaidOfCustomer(startDate, endDate, customerId);
        }
        totalDue = totalSales - totalPaid;
        txtTotalSales.setText(totalSales + "");
        txtTotalPaid.setText(totalPaid + "");
        txtTotalDue.setText(totalDue + "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cab_menu, menu);
        searchItem = menu.findItem(R.id.menu_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change in the query refilters the current period's list. Returning false
                // leaves the SearchView's default handling in place.
                filterSales(newText);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Period items change dataDuration and reload, select opens the adapter's selection mode,
        // and every item still reaches the superclass.
        switch (item.getItemId()) {
            case R.id.today:
                dataDuration = 0;
                fetchData();
                break;
            case R.id.yesterday:
                dataDuration = 1;
                fetchData();
                break;
            case R.id.lastWeek:
                dataDuration = 2;
                fetchData();
                break;
            case R.id.lastMonth:
                dataDuration = 3;
                fetchData();
                break;
            case R.id.lastYear:
                dataDuration = 4;
                fetchData();
                break;
            case R.id.lifetime:
                dataDuration = 5;
                fetchData();
                break;
            case R.id.select:
                customerSalesListAdapter.openSelection();
                break;
            case R.id.sendWhatsApp:
                // The share uses salesDataList, the whole current period, not the search-filtered
                // rows the adapter may be showing.
                final ArrayList<Uri> receipts = new ArrayList<>();
                double totalSale = 0, totalPaid = 0, totalDue;
                String message = "";
                for (int i = 0; i < salesDataList.size(); i++) {
                    // Each sale becomes a numbered block starting at 1. Lines are wrapped in * and
                    // ``` markers for bold and monospace text, and the due date is passed through
                    // AppData's readable date format.
                    message = message + "\n" + "```*TRANSACTION " + (i + 1) + ":-*```\n"
                            + "*Reference Number : " + salesDataList.get(i).getSaleTitle() + "*\n"
                            + "*Due Date : " + AppData.getInstance().getReadableFormattedDate(salesDataList.get(i).getDueDate()) + "*";
                    double saleAmt = salesDataList.get(i).getGrandTotal();
                    double paidAmt = salesDataList.get(i).getPaidAmount();
                    double dueAmt = salesDataList.get(i).getDueAmount();
                    message = message + "\n*Sale Amount : " + saleAmt + "*";
                    message = message + "\n*Paid Amount: " + paidAmt + "*";
                    message = message + "\n*Due Amount: " + dueAmt + "*\n";
                    // The summary totals add up grandTotal and paidAmount. The total due is then
                    // derived from those sums, not from each sale's dueAmount: sales of 100/40 and
                    // 50/50 give Total Sale 150.0, Total Paid 90.0 and Total Due 60.0.
                    totalSale = totalSale + saleAmt;
                    totalPaid = totalPaid + paidAmt;
                    // Every receipt string of every sale is parsed into a Uri and added to one
                    // list. Sales without receipts add nothing.
                    if (salesDataList.get(i).getReceipts() != null && salesDataList.get(i).getReceipts().size() > 0) {
                        for (int j = 0; j < salesDataList.get(i).getReceipts().size(); j++) {
                            receipts.add(Uri.parse(salesDataList.get(i).getReceipts().get(j)));
                        }
                    }
                }
                message = message + "\n\n```Summary:-```";
                message = message + "\n*Total Sale: " + totalSale + "*";
                message = message + "\n*Total Paid: " + totalPaid + "*";
                totalDue = totalSale - totalPaid;
                message = message + "\n*Total Due: " + totalDue + "*";

                // shareItem receives the phone, the message and the receipts. Its two checked
                // exceptions are only printed, and menu handling goes on to the superclass.
                try {
                    AppData.getInstance().shareItem(this, phoneNumber, message, receipts);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                break;

        }
        return super.onOptionsItemSelected(item);
    }

    //fetch data duration wise
    public void fetchData() {
        // endDate is always today, and fromDate starts at the current time. Each branch moves it
        // back by its day count before formatting startDate.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dateTo;
        Date today = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        endDate = sdf.format(today);
        dateTo = cal.getTime();
        Calendar fromDate = Calendar.getInstance();
        fromDate.setTime(dateTo);
        if (dataDuration == 0) {
            // Today is a one-day range with start and end both equal to today.
            startDate = endDate;
            salesDataList = dbHelper.getSalesListOfCustomer(endDate, endDate, customerId);
            getSupportActionBar().setTitle("Today's sales");
            customerSalesListAdapter.setData(salesDataList);
        } else if (dataDuration == 1) {
            // Yesterday is one day: endDate is overwritten with startDate, so the statistics cover
            // only that day.
            fromDate.add(Calendar.DATE, -1);
            startDate = sdf.format(fromDate.getTime());
            endDate = startDate;
            salesDataList = dbHelper.getSalesListOfCustomer(startDate, startDate, customerId);
            getSupportActionBar().setTitle("Yesterday's sales");
            customerSalesListAdapter.setData(salesDataList);
        } else if (dataDuration == 2) {
            // The 7-, 30- and 365-day branches differ only in the days subtracted; endDate stays
            // today.
            fromDate.add(Calendar.DATE, -7);
            startDate = sdf.format(fromDate.getTime());
            salesDataList = dbHelper.getSalesListOfCustomer(startDate, endDate, customerId);
            getSupportActionBar().setTitle("Last 7 days sales");
            customerSalesListAdapter.setData(salesDataList);
        } else if (dataDuration == 3) {
            fromDate.add(Calendar.DATE, -30);
            startDate = sdf.format(fromDate.getTime());
            salesDataList = dbHelper.getSalesListOfCustomer(startDate, endDate, customerId);
            getSupportActionBar().setTitle("Last 30 days sales");
            customerSalesListAdapter.setData(salesDataList);
        } else if (dataDuration == 4) {
            fromDate.add(Calendar.DATE, -365);
            startDate = sdf.format(fromDate.getTime());
            salesDataList = dbHelper.getSalesListOfCustomer(startDate, endDate, customerId);
            getSupportActionBar().setTitle("Last year sales");
            customerSalesListAdapter.setData(salesDataList);
        } else if (dataDuration == 5) {
            salesDataList = dbHelper.getSalesListOfCustomer(customerId);
            getSupportActionBar().setTitle("All sales");
            customerSalesListAdapter.setData(salesDataList);
        }
        // The empty label is rechecked after each reload, since a short period can be empty even
        // when lifetime is not.
        if (salesDataList == null || salesDataList.size() == 0) {
            txtNoSales.setVisibility(View.VISIBLE);
        } else {
            txtNoSales.setVisibility(View.GONE);
        }
        // This runs after the dates are set, so the totals match the period just loaded.
        setStatistics();
    }

    @Override
    public void onClick(View v) {
        // Only the add button is handled. AddSalesActivity receives the customer id and reports
        // back under SALES_ADDED.
        if (v == fabAddSales) {
            Intent intent = new Intent(this, AddSalesActivity.class);
            intent.putExtra("customerId", customerId);
            startActivityForResult(intent, SALES_ADDED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add marks the caller for refresh. The reload keeps the period already
        // chosen.
        if (resultCode == RESULT_OK && requestCode == SALES_ADDED) {
            isUpdateCustomers = true;
            fetchData();
            setStatistics();
        }
    }

    /**
     * Keeps sales whose title contains the text, ignoring case. An empty query keeps every sale
     * that has a title, and sales with a null title never match.
     */
    private void filterSales(String text) {
        ArrayList<SalesData> temp = new ArrayList();
        for (SalesData d : salesDataList) {
            if (text != null && d.getSaleTitle() != null) {
                if (d.getSaleTitle().toLowerCase().contains(text.toLowerCase())) {
                    temp.add(d);
                }
            }
        }
        //update recyclerview
        customerSalesListAdapter.setData(temp);

    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK; the "isUpdate" extra carries whether a sale was added.
        Intent intent = new Intent();
        intent.putExtra("isUpdate", isUpdateCustomers);
        setResult(RESULT_OK, intent);
        finish();
    }
}
