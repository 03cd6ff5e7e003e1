/*
 * Shows every sale payment of one customer, with totals for sales, paid and due, a period filter,
 * a title search and a button that opens AddPaymentActivity. onCreate reads the customer id and
 * builds the views in defineIds. Each period menu item sets dataDuration and calls fetchData.
 * fetchData stores startDate and endDate, reloads paymentDataList and then calls setStatistics,
 * which reads those fields. When a payment is added, isUpdateCustomers becomes true, and both the
 * toolbar's up arrow and the back key return it as the "isUpdate" extra with RESULT_OK.
 */
package com.lorrefen.pocketaccount.activities;

import android.content.Intent;
import android.graphics.Color;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorrefen.pocketaccount.R;
import com.lorrefen.pocketaccount.adapters.CustomerPaymentsListAdapter;
import com.lorrefen.pocketaccount.ads.LoadAds;
import com.lorrefen.pocketaccount.database.DbHelper;
import com.lorrefen.pocketaccount.models.PaymentData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CustomerPaymentReportActivity extends AppCompatActivity implements View.OnClickListener{
    private DbHelper dbHelper;
    private long customerId;
    /**
     * Request code for AddPaymentActivity, checked again in onActivityResult.
     */
    public static final int PAYMENT_ADDED = 3;
    private TextView txtCustomerName,txtTotalSales,txtTotalPaid,txtTotalDue,txtNoPayment;
    private ArrayList<PaymentData> paymentDataList;
    private FloatingActionButton fabAddPayment;
    private RecyclerView paymentRecycler;
    private CustomerPaymentsListAdapter customerPaymentsListAdapter;
    /**
     * Dates as "yyyy-MM-dd" strings. Only fetchData sets them, and setStatistics reads them for
     * any period other than 5.
     */
    private String startDate,endDate;
    /**
     * Period code: 0 today, 1 yesterday, 2 last 7 days, 3 last 30 days, 4 last 365 days, 5
     * lifetime. It starts at 5, so the first load needs no dates.
     */
    private int dataDuration=5;
    /**
     * Set to true once a payment comes back as added, then handed to the caller so it can refresh
     * its own list.
     */
    public boolean isUpdateCustomers;
    private ImageView imgProfilePic;
    private String customerPhoneNumber;
    private MenuItem searchItem;
    private SearchView mSearchView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_payment_report);
        // The caller must put a long "customerId" extra. Every database query in this screen is
        // keyed on it.
        customerId= getIntent().getExtras().getLong("customerId");
        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("All Payments");
        // The up arrow returns the same result as onBackPressed, so the caller hears about added
        // payments whichever way the user leaves.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent();
                intent.putExtra("isUpdate",isUpdateCustomers);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        // The helper must exist before defineIds, because defineIds queries the database right
        // away.
        dbHelper=DbHelper.getInstance(this);
        defineIds();
        //Load banner ads
        LoadAds loadAds=LoadAds.getInstance(this);
        loadAds.loadBanner(findViewById(R.id.adView));
    }

    private void defineIds(){
        txtCustomerName=findViewById(R.id.txtCustomerName);
        imgProfilePic=findViewById(R.id.imgProfilePic);
        txtTotalSales=findViewById(R.id.txtTotalSales);
        txtTotalPaid=findViewById(R.id.txtTotalPaid);
        txtTotalDue=findViewById(R.id.txtTotalDue);
        txtNoPayment=findViewById(R.id.txtNoPayments);
        fabAddPayment=findViewById(R.id.fabAddSales);
        paymentRecycler=findViewById(R.id.paymentRecycler);
        // Lifetime list. dataDuration is still 5 here, so setStatistics uses the totals that take
        // no dates.
        paymentDataList=dbHelper.getPaymentList(customerId);
        setStatistics();

        //get customer name from customer id
        String[]customerDetails=dbHelper.getCustomerInfoFromId(customerId);
        // The name and phone are used only when at least two fields come back; otherwise
        // customerPhoneNumber stays null for the adapter.
        if(customerDetails.length>1) {
            txtCustomerName.setText(customerDetails[0]);
            customerPhoneNumber=customerDetails[1];
        }
        // The adapter receives this list object. Later setData calls swap in period lists or
        // search results, while paymentDataList keeps the full current period.
        customerPaymentsListAdapter=new CustomerPaymentsListAdapter(this,paymentDataList,customerPhoneNumber,true);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        paymentRecycler.setLayoutManager(layoutManager);
        paymentRecycler.setAdapter(customerPaymentsListAdapter);
        // The empty label shows when the list is null or has no items.
        if(paymentDataList==null||paymentDataList.size()==0){
            txtNoPayment.setVisibility(View.VISIBLE);
        }else {
            txtNoPayment.setVisibility(View.GONE);
        }
        fabAddPayment.setOnClickListener(this);
    }

    /**
     * Due is computed here rather than read from the database. For example, sales 500.0 and paid
     * 200.0 show a due of 300.0; the doubles are turned into text by string concatenation.
     */
    public void setStatistics(){
        double totalSales,totalPaid,totalDue;
        if(dataDuration==5){
            totalSales=dbHelper.getTotalSalesOfCustomer(customerId);
            totalPaid=dbHelper.getTotalPaidOfCustomer(customerId);
        }else {
            totalSales = dbHelper.getTotalSalesOfCustomer(startDate, endDate, customerId);
            totalPaid=dbHelper.getTotalPaidOfCustomer(startDate,endDate,customerId);
        }
        totalDue=totalSales-totalPaid;
        txtTotalSales.setText(totalSales+"");
        txtTotalPaid.setText(totalPaid+"");
        txtTotalDue.setText(totalDue+"");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cab_menu,menu);
        searchItem=menu.findItem(R.id.menu_search);
        MenuItem shareList=menu.findItem(R.id.sendWhatsApp);
        // The share item from the shared menu is hidden on this screen.
        shareList.setVisible(false);
        mSearchView=(SearchView)MenuItemCompat.getActionView(searchItem);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke refilters the current period's list. Returning false leaves the
                // default SearchView behaviour in place.
                filterPayments(newText);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The period items only change dataDuration and reload. Select asks the adapter to open
        // its selection mode, and every item still goes on to the superclass.
        switch (item.getItemId()){
            case R.id.today:
                dataDuration=0;
                fetchData();
                break;
            case R.id.yesterday:
                dataDuration=1;
                fetchData();
                break;
            case R.id.lastWeek:
                dataDuration=2;
                fetchData();
                break;
            case R.id.lastMonth:
                dataDuration=3;
                fetchData();
                break;
            case R.id.lastYear:
                dataDuration=4;
                fetchData();
                break;
            case R.id.lifetime:
                dataDuration=5;
                fetchData();
                break;
            case R.id.select:
                customerPaymentsListAdapter.openSelection();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    //fetch data duration wise
    public void fetchData(){
        // endDate is always today, and fromDate starts at the current time; each branch then moves
        // it back by its number of days.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        Date dateTo;
        Date today=new Date();
        Calendar cal=Calendar.getInstance();
        cal.setTime(today);
        endDate=sdf.format(today);
        dateTo=cal.getTime();
        Calendar fromDate=Calendar.getInstance();
        fromDate.setTime(dateTo);
        if(dataDuration==0){
            // Today's range is a single day, with start and end both equal to today.
            startDate=endDate;
            getSupportActionBar().setTitle("Today's payments");
            paymentDataList=dbHelper.getPaymentList(customerId,startDate,endDate);
            customerPaymentsListAdapter.setData(paymentDataList);
        }else if(dataDuration==1){
            // Yesterday is also one day: endDate is overwritten with startDate, so setStatistics
            // totals only that day.
            fromDate.add(Calendar.DATE,-1);
            startDate=sdf.format(fromDate.getTime());
            endDate=startDate;
            getSupportActionBar().setTitle("Yesterday's payment");
            paymentDataList=dbHelper.getPaymentList(customerId,startDate,startDate);
            customerPaymentsListAdapter.setData(paymentDataList);
        }else if(dataDuration==2){
            // The 7-, 30- and 365-day cases differ only in how many days are subtracted; endDate
            // stays today.
            fromDate.add(Calendar.DATE,-7);
            startDate=sdf.format(fromDate.getTime());
            getSupportActionBar().setTitle("Last 7 days payment");
            paymentDataList=dbHelper.getPaymentList(customerId,startDate,endDate);
            customerPaymentsListAdapter.setData(paymentDataList);
        }else if(dataDuration==3){
            fromDate.add(Calendar.DATE,-30);
            startDate=sdf.format(fromDate.getTime());
            getSupportActionBar().setTitle("Last 30 days payment");
            paymentDataList=dbHelper.getPaymentList(customerId,startDate,endDate);
            customerPaymentsListAdapter.setData(paymentDataList);
        }else if(dataDuration==4){
            fromDate.add(Calendar.DATE,-365);
            startDate=sdf.format(fromDate.getTime());
            getSupportActionBar().setTitle("Last year payment");
            paymentDataList=dbHelper.getPaymentList(customerId,startDate,endDate);
            customerPaymentsListAdapter.setData(paymentDataList);
        }else if(dataDuration==5){
            getSupportActionBar().setTitle("All payment");
            paymentDataList=dbHelper.getPaymentList(customerId);
            customerPaymentsListAdapter.setData(paymentDataList);
        }
        // The empty label is rechecked after every reload, because a period may have no payments
        // even when lifetime does.
        if(paymentDataList==null||paymentDataList.size()==0){
            txtNoPayment.setVisibility(View.VISIBLE);
        }else {
            txtNoPayment.setVisibility(View.GONE);
        }
        // This runs last, after startDate and endDate are set, so the totals match the period just
        // shown.
        setStatistics();
    }
    @Override
    public void onClick(View v) {
        // The "isFromPayment" flag tells AddPaymentActivity that it was opened from this screen.
        if(v==fabAddPayment){
            Intent intent=new Intent(this,AddPaymentActivity.class);
            intent.putExtra("customerId",customerId);
            intent.putExtra("isFromPayment",true);
            startActivityForResult(intent,PAYMENT_ADDED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add for this request code marks the caller for refresh. The reload
        // keeps the chosen period.
        if(resultCode==RESULT_OK&&requestCode==PAYMENT_ADDED){
            isUpdateCustomers=true;
            fetchData();
            setStatistics();
        }

    }

    /**
     * Keeps payments whose sale title contains the text, ignoring case. An empty string matches
     * every entry with a title, and entries with a null title are always left out.
     */
    private void filterPayments(String text){
        ArrayList<PaymentData> temp = new ArrayList();
        for(PaymentData d: paymentDataList){
            if(text != null&&d.getSaleTitle()!=null){
                if(d.getSaleTitle().toLowerCase().contains(text.toLowerCase())) {
                    temp.add(d);
                }
            }
        }
        //update recyclerview
        customerPaymentsListAdapter.setData(temp);

    }
    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK; only the "isUpdate" extra tells whether something
        // changed.
        Intent intent =new Intent();
        intent.putExtra("isUpdate",isUpdateCustomers);
        setResult(RESULT_OK,intent);
        finish();
    }
}
