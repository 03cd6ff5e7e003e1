/*
 * Shows customer payments ten at a time, together with sales, paid and due totals, for a time
 * window picked from the menu. onCreate loads the first lifetime page through DbHelper. Scrolling
 * to the last row appends the next page. A date menu item sets dataDuration and calls fetchData to
 * reload both the list and the totals. The search box filters only the records already loaded, and
 * isSearch stops paging while a query is active. paymentDataList, startLimit and the
 * startDate/endDate pair are shared by all these paths.
 */
package com.lorrefen.pocketaccount.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrefen.pocketaccount.R;
import com.lorrefen.pocketaccount.adapters.CustomerPaymentsListAdapter;
import com.lorrefen.pocketaccount.ads.LoadAds;
import com.lorrefen.pocketaccount.database.DbHelper;
import com.lorrefen.pocketaccount.models.PaymentData;
import com.lorrefen.pocketaccount.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PaymentReportActivity extends AppCompatActivity {

    private TextView txtTotalSales, txtTotalPaid, txtTotalDue, txtNoPayment;
    private RecyclerView paymentReycler;
    private DbHelper dbHelper;
    private ArrayList<PaymentData> paymentDataList;
    private CustomerPaymentsListAdapter customerPaymentsListAdapter;
    private MenuItem searchItem;
    private SearchView mSearchView;
    /**
     * Page size for every query; the upper bound passed to DbHelper is always
     * startLimit+RECORDS_LIMIT.
     */
    private final int RECORDS_LIMIT=10;
    /**
     * Offset of the next page: 0 at first, reset to 0 by fetchData, and set to the loaded list
     * size by loadMorePayments.
     */
    private int startLimit;//records from here
    /**
     * Window codes set in onOptionsItemSelected: 0 today, 1 yesterday, 2 last 7 days, 3 last 30
     * days, 4 last 365 days, 5 lifetime; only 5 queries without date bounds.
     */
    private int dataDuration=5; //default
    /**
     * yyyy-MM-dd strings, written only by fetchData; they stay null until a non-lifetime window is
     * chosen, and the lifetime branches never read them.
     */
    private String startDate, endDate;
    /**
     * True while the search text is non-empty; paging is blocked then, so pages are not appended
     * while the adapter shows a filtered subset.
     */
    private boolean isSearch=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_report);
        Utility.setUpToolbarWithBack(this, "All Payments");

        // Must be set before defineIds, which queries it.
        dbHelper=DbHelper.getInstance(this);

        defineIds();

        //ads
        LoadAds.getInstance(this).loadBanner(findViewById(R.id.adView));
    }

    private void defineIds() {
        txtTotalSales=findViewById(R.id.txtTotalSales);
        txtTotalPaid=findViewById(R.id.txtTotalPaid);
        txtTotalDue=findViewById(R.id.txtTotalDue);
        txtNoPayment=findViewById(R.id.txtNoPayment);

        paymentReycler=findViewById(R.id.paymentRecycler);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        paymentReycler.setLayoutManager(layoutManager);
        // With startLimit still 0 the first request is (0, 10).
        paymentDataList=dbHelper.getPaymentList(startLimit, startLimit+RECORDS_LIMIT);
        // The adapter gets this same list instance; later setData calls hand it a replaced or
        // grown list.
        customerPaymentsListAdapter=new CustomerPaymentsListAdapter(this, paymentDataList,"", false);
        paymentReycler.setAdapter(customerPaymentsListAdapter);

        // dataDuration starts at 5, so the first totals are lifetime ones.
        setStatistics();

        setScrollListener();

        if(paymentDataList==null || paymentDataList.size()==0){
            txtNoPayment.setVisibility(View.VISIBLE);
        }else{
            txtNoPayment.setVisibility(View.GONE);
        }
    }

    private void setStatistics() {
        double totalSale, totalPayment, totalDue;

        // Lifetime totals are unbounded; the other windows use the dates that fetchData stored.
        if(dataDuration==5){
            //life time
            totalSale=dbHelper.getTotalSales();
            totalPayment=dbHelper.getTotalPayment();
        }else{
            //Date wise
            System.out.println(">>>> filtering startdate::::"+startDate+":::"+endDate);
            totalSale=dbHelper.getTotalSales(startDate, endDate);
            totalPayment=dbHelper.getTotalPayment(startDate, endDate);
        }
        // For example, 500.0 in sales and 320.0 paid gives 180.0, which string concatenation shows
        // as "180.0".
        totalDue=totalSale-totalPayment;

        txtTotalSales.setText(totalSale+"");
        txtTotalPaid.setText(""+totalPayment);
        txtTotalDue.setText(""+totalDue);
    }

    private void setScrollListener() {
        paymentReycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Loads more only when no search is active, at least a full page is present, and
                // the last row is visible. For example, with 10 items, last visible position 9
                // equals 10-1 and triggers a load. A first page shorter than 10 never pages.
                if(!isSearch && layoutManager.getItemCount()>=RECORDS_LIMIT && layoutManager.findLastVisibleItemPosition() == (layoutManager.getItemCount()-1)){
                    //success loading more
                    loadMorePayments();
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate filter menu
        getMenuInflater().inflate(R.menu.cab_menu, menu);
        // The shared menu carries a WhatsApp item that this screen hides.
        menu.findItem(R.id.sendWhatsApp).setVisible(false);
        //Add search function
        searchItem=menu.findItem(R.id.menu_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String s) {
                // A null or empty query clears isSearch, which re-enables paging.
                if(s!=null && s.length()>0){
                    isSearch = true;
                }else{
                    isSearch=false;
                }
                filterPayments(s);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit is consumed because filtering already runs on every text change.
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each date item sets the window code and reloads. The select item hands over to the
        // adapter's selection mode.
        switch (item.getItemId()){
            case R.id.select:
                customerPaymentsListAdapter.openSelection();
                break;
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

        }

        // super is called even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    private void filterPayments(String queryText) {
        ArrayList<PaymentData> filteredData=new ArrayList<>();
        for(PaymentData data: paymentDataList){
            // Case-insensitive substring match on sale title or customer name, over loaded records
            // only. An empty query matches every record whose title or name is non-null, which
            // restores the loaded list.
            if((queryText!=null && data.getSaleTitle()!=null && data.getSaleTitle().toLowerCase().contains(queryText.toLowerCase())) || ((data.getCustomerName()!=null && data.getCustomerName().toLowerCase().contains(queryText.toLowerCase())))){
                filteredData.add(data);
            }
        }
        //Update adapter
        customerPaymentsListAdapter.setData(filteredData);
    }

    private void fetchData(){
        // The same yyyy-MM-dd format is used for every date range passed to DbHelper.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        Date dateToday = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateToday);
        endDate=sdf.format(dateToday);

        Date today[] = new Date[1];
        today[0] = cal.getTime();
        Calendar todayCal= Calendar.getInstance();
        todayCal.setTime(today[0]);

        // Each new window starts again from its first page.
        startLimit=0;
        if(dataDuration==0){
            //Today
            startDate=endDate;
            // A single-day range: start and end are both today.
            paymentDataList=dbHelper.getPaymentList(endDate, endDate, startLimit, startLimit+RECORDS_LIMIT);
            getSupportActionBar().setTitle("Today's payments");
            customerPaymentsListAdapter.setData(paymentDataList);
        }
        else if(dataDuration==1){
            //Yesterday
            todayCal.add(Calendar.DAY_OF_YEAR, -1);
            // Yesterday is both the start and the end of the range.
            startDate=sdf.format(todayCal.getTime());
            endDate=startDate;
            paymentDataList=dbHelper.getPaymentList(startDate, startDate, startLimit, startLimit+RECORDS_LIMIT);
            getSupportActionBar().setTitle("Yesterday's payments");
            customerPaymentsListAdapter.setData(paymentDataList);

        }
        else if(dataDuration==2){
            //7 days
            todayCal.add(Calendar.DAY_OF_YEAR, -7);
            // The start moves back 7 days; the end stays today.
            startDate=sdf.format(todayCal.getTime());
            paymentDataList=dbHelper.getPaymentList(startDate, endDate, startLimit, startLimit+RECORDS_LIMIT);
            getSupportActionBar().setTitle("Last 7 days payments");
            customerPaymentsListAdapter.setData(paymentDataList);
        }
        else if(dataDuration==3){
            //30 day
            todayCal.add(Calendar.DAY_OF_YEAR, -30);
            // The start moves back 30 days; the end stays today.
            startDate=sdf.format(todayCal.getTime());
            paymentDataList=dbHelper.getPaymentList(startDate, endDate, startLimit, startLimit+RECORDS_LIMIT);
            getSupportActionBar().setTitle("Last 30 days payments");
            customerPaymentsListAdapter.setData(paymentDataList);
        }
        else if(dataDuration==4){
            //1 year
            todayCal.add(Calendar.DAY_OF_YEAR, -365);
            // The start moves back 365 days rather than one calendar year.
            startDate=sdf.format(todayCal.getTime());
            paymentDataList=dbHelper.getPaymentList(startDate, endDate, startLimit, startLimit+RECORDS_LIMIT);
            getSupportActionBar().setTitle("Last year payments");
            customerPaymentsListAdapter.setData(paymentDataList);
        }
        else if(dataDuration==5){
            //Life Time
            paymentDataList=dbHelper.getPaymentList(startLimit, startLimit+RECORDS_LIMIT);
            getSupportActionBar().setTitle("All time payments");
            customerPaymentsListAdapter.setData(paymentDataList);
        }

        // The empty-state label tracks the freshly loaded list.
        if(paymentDataList==null || paymentDataList.size()==0){
            txtNoPayment.setVisibility(View.VISIBLE);
        }else{
            txtNoPayment.setVisibility(View.GONE);
        }

        // Totals follow the new window's dates, which are set above.
        setStatistics();
    }

    private void loadMorePayments() {
        // The offset equals the number already loaded; after 10 rows the request is (10, 20).
        startLimit=paymentDataList.size();

        if(dataDuration==5){
            //All time
            paymentDataList.addAll(dbHelper.getPaymentList(startLimit, startLimit+RECORDS_LIMIT));
            // setData is posted rather than called directly because this runs inside onScrolled,
            // and RecyclerView does not allow adapter data to change during a scroll or layout
            // pass.
            paymentReycler.post(new Runnable() {
                @Override
                public void run() {
                    customerPaymentsListAdapter.setData(paymentDataList);
                }
            });
        }else{
            //custom date
            paymentDataList.addAll(dbHelper.getPaymentList(startDate, endDate, startLimit, startLimit+RECORDS_LIMIT));
            paymentReycler.post(new Runnable() {
                @Override
                public void run() {
                    customerPaymentsListAdapter.setData(paymentDataList);
                }
            });
        }
    }
}
