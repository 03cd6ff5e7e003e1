/*
 * Runs the dashboard screen of a customer sales and payment ledger: it shows total sales, payments
 * and amount due, plus a list of customers with dues for a chosen period, and backs up or restores
 * the database file through Google Drive. The period menu sets dataDuration, then fetchData
 * computes the startDate and endDate fields from it and calls setStatistics, which reads those
 * same fields, so both the list and the totals follow one chosen range. A single GoogleApiClient,
 * connected in onCreate, is shared by DriveOperations for backup and by the file picker and
 * restore task. Restore overwrites the database file in a background task, then replaces the
 * DbHelper singleton and redraws everything.
 */
package com.lorrefen.pocketaccount.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.OpenFileActivityBuilder;
import com.lorrefen.pocketaccount.R;
import com.lorrefen.pocketaccount.adapters.TodaysDueAdapter;
import com.lorrefen.pocketaccount.ads.LoadAds;
import com.lorrefen.pocketaccount.database.DbHelper;
import com.lorrefen.pocketaccount.models.CustomersInfo;
import com.lorrefen.pocketaccount.utils.AppData;
import com.lorrefen.pocketaccount.utils.DriveOperations;
import com.lorrefen.pocketaccount.utils.PreferenceManager;
import com.lorrefen.pocketaccount.utils.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as its own click listener for the three dashboard tiles and as the connection callback for
 * the Drive client, so all these events arrive in this one instance.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener{

    private LinearLayout customersLayout,addSalesLayout,addPaymentLayout;
    private DbHelper dbHelper;
    private TextView txtTotalSales,txtTotalPayment,txtTotalDue,txtDueDuration,txtNoDue;
    private RecyclerView todaysDueRecycler;
    private TodaysDueAdapter todaysDueAdapter;
    /**
     * Period code read by fetchData and setStatistics: 0 today, 1 yesterday, 2 last 7 days, 3 last
     * 30 days, 4 last 365 days, 5 lifetime; it starts at 5 so the first totals are lifetime
     * totals.
     */
    private int dataDuration=5;
    /**
     * Range bounds as yyyy-MM-dd strings, written only by fetchData and read by setStatistics for
     * every code except 5.
     */
    private String startDate,endDate;

    /******************** google drive backup restore code started **********************/

    private static final String TAG = "Drive";
    /**
     * Created once and reused; DriveOperations gets this same reference, so it must exist before
     * that constructor runs.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Request codes passed to the platform; onActivityResult acts on REQUEST_CODE_SELECT and
     * REQUEST_CODE_RESOLUTION, so each value must stay distinct from the others.
     */
    private final static int REQUEST_CODE_RESOLUTION = 3;
    private final static int RC_REQUEST_PERMISSION_SUCCESS_CONTINUE_FILE_CREATION = 1;

    private final static int REQUEST_CODE_SELECT = 2;

    private DriveOperations driveOperations;


    /******************** google drive backup restore code ended **********************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Utility.setUpToolbar(this, "Dashboard");

        dbHelper=DbHelper.getInstance(MainActivity.this);
        // Views must be bound before setStatistics, which writes to the total TextViews.
        defineIds();
        setStatistics();
        // Builds mGoogleApiClient before DriveOperations receives it on the next line; reversing
        // these two calls would hand it a null client.
        connectToGoogleDrive();
        driveOperations = new DriveOperations(dbHelper,this, mGoogleApiClient);

        //load ads
        LoadAds loadAds = LoadAds.getInstance(this);
        AdView adView = findViewById(R.id.adView);
        loadAds.loadBanner(adView);

    }

    /**
     * Binds views, gives the due list an empty adapter that fetchData later fills through setData,
     * and routes the three tiles to onClick.
     */
    private void defineIds() {
        customersLayout=findViewById(R.id.customersLayout);
        addSalesLayout=findViewById(R.id.addSalesLayout);
        addPaymentLayout=findViewById(R.id.addPaymentLayout);
        txtTotalSales=findViewById(R.id.txtTotalSales);
        txtTotalPayment=findViewById(R.id.txtTotalPayment);
        txtTotalDue=findViewById(R.id.txtTotalDue);
        txtDueDuration=findViewById(R.id.txtDueDuration);
        txtNoDue=findViewById(R.id.txtNoDue);
        todaysDueRecycler=findViewById(R.id.todaysDueRecycler);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        todaysDueRecycler.setLayoutManager(linearLayoutManager);
        ArrayList<CustomersInfo> customersInfoArrayList=new ArrayList<>();

        todaysDueAdapter=new TodaysDueAdapter(this,customersInfoArrayList);
        todaysDueRecycler.setAdapter(todaysDueAdapter);

        customersLayout.setOnClickListener(this);
        addSalesLayout.setOnClickListener(this);
        addPaymentLayout.setOnClickListener(this);

    }

    /**
     * Totals are doubles, so the displayed text keeps a decimal point: sales 1500 and payments 400
     * give a due of 1100.0 shown as "1100.0". Due is simply sales minus payments and is negative
     * when payments exceed sales.
     */
    private void setStatistics() {
        double totalSales=0,totalPayment=0;
        double totalDue=0;
        // Code 5 uses the unbounded queries, so startDate and endDate may still be null here, as
        // on the first call from onCreate.
        if(dataDuration==5){
            //lifetime data
            totalSales=dbHelper.getTotalSales();
            totalPayment=dbHelper.getTotalPayment();

        }else {
            System.out.println(">>>> filtering startdate::::"+startDate+":::"+endDate);
            //data in duration
            totalSales=dbHelper.getTotalSales(startDate,endDate);
            totalPayment=dbHelper.getTotalPayment(startDate,endDate);
        }

        totalDue=totalSales-totalPayment;

        txtTotalSales.setText(totalSales+"");
        txtTotalPayment.setText(totalPayment+"");
        txtTotalDue.setText(totalDue+"");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu,menu);
        return true;
    }

    /**
     * Every branch returns true, so the menu event is always treated as handled; the period items
     * only change dataDuration and redraw through fetchData.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case R.id.backup_data:
                // Backup may first ask for the Drive file scope instead of saving; see backup.
                backup();
                break;
            case R.id.today:
                dataDuration=0;
                fetchData();
                return true;
            case R.id.yesterday:
                dataDuration=1;
                fetchData();
                return true;
            case R.id.lastWeek:
                dataDuration=2;
                fetchData();
                return true;
            case R.id.lastMonth:
                dataDuration=3;
                fetchData();
                return true;
            case R.id.lastYear:
                dataDuration=4;
                fetchData();
                return true;
            case R.id.lifetime:
                dataDuration=5;
                fetchData();
                return true;
            case R.id.payment_report:

                Intent intent=new Intent(this,PaymentReportActivity.class);
                startActivity(intent);

                break;
            case R.id.restore_data:

                openFilePicker();

                break;
            case R.id.logout:
                showLogoutAlert();
                break;

        }
        return true;
    }

    /**
     * Asks for confirmation before logging out; Cancel only closes the dialog.
     */
    private void showLogoutAlert() {

        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("Logout");
        builder.setMessage("Are you sure, you want to logout from app?");
        builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                // The sign-in client is held by AppData and may be null, for example when the user
                // did not sign in with Google in this process, so signOut is called only when it
                // exists.
                if(AppData.getInstance().mGoogleSignInClient != null){
                    AppData.getInstance().mGoogleSignInClient.signOut();
                }

                // Clearing the flag and finishing this activity leaves LoginActivity on top, so
                // Back does not return to the dashboard.
                PreferenceManager.setLoggedIn(false);
                Intent intent=new Intent(MainActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        // Showing a dialog from an activity that is finishing can fail because its window is going
        // away, so the dialog is skipped in that case.
        if(!isFinishing())
            builder.create().show();

    }

    /*****************************************************************************************/
    /**************** google drive backup restore code started  *******************/

    private void connectToGoogleDrive() {

        // Builds the client only once, requesting only the per-file Drive scope, and registers
        // this activity for both connection callbacks; connect is called each time, and the result
        // arrives in onConnected or onConnectionFailed.
        if (mGoogleApiClient == null) {
            // Create the API client and bind it to an instance variable.
            // We use this instance as the callback for connection and connection
            // failures.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
        }

        mGoogleApiClient.connect();

    }

    /************************************************************************************************/
    /************************************** backup code started *************************************/
    /************************************************************************************************/

    private void backup() {

        // Checks the last signed-in account for the Drive file scope; when it is missing the user
        // is asked to grant it under request code 1 and no file is saved on this path.
        if(!GoogleSignIn.hasPermissions(
                GoogleSignIn.getLastSignedInAccount(this),
                Drive.SCOPE_FILE)) {

            GoogleSignIn.requestPermissions(
                    this,
                    RC_REQUEST_PERMISSION_SUCCESS_CONTINUE_FILE_CREATION,
                    GoogleSignIn.getLastSignedInAccount(this),
                    Drive.SCOPE_FILE);
        }else {

            driveOperations.saveFileToDrive();
        }

    }


    /************************************************************************************************/
    /**************************************backup code ended ****************************************/
    /************************************************************************************************/

    @Override
    public void onClick(View view) {

        // Views are compared by reference against the three bound tiles; any other view does
        // nothing.
        if(view==customersLayout){
            Intent intent=new Intent(MainActivity.this,CustomersActivity.class);
            startActivity(intent);
        }else if(view==addSalesLayout){
            Intent intent=new Intent(MainActivity.this,AddSalesActivity.class);
            startActivity(intent);
        }else if(view==addPaymentLayout){
            Intent intent=new Intent(MainActivity.this,AddPaymentActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Turns dataDuration into a date range ending today, loads the matching due customers into the
     * adapter, toggles the empty-state text and then refreshes the totals with the same range.
     */
    private void fetchData(){

        ArrayList<CustomersInfo> customerList=null;
        // Formats dates as yyyy-MM-dd, so the range strings compare by day and carry no time of
        // day.
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar;
        Date currentDate=new Date();

        calendar=Calendar.getInstance();
        calendar.setTime(currentDate);
        Date date=calendar.getTime();
        // endDate is today for codes 0, 2, 3 and 4; code 1 overwrites it with yesterday and code 5
        // leaves it unused.
        endDate=format.format(date);

        if(dataDuration==0){
            //today's due
            startDate=endDate;

            customerList=dbHelper.getDueCustomersList(endDate,endDate);
            txtDueDuration.setText("Today's due");
            todaysDueAdapter.setData(customerList);

        }else if(dataDuration==1){
            //yesterday due

            Date yesterDayDate;
            calendar=Calendar.getInstance();
            calendar.setTime(date);
            // Calendar.add on DAY_OF_YEAR rolls across month and year boundaries, so one day
            // before the first day of a month lands on the last day of the previous month.
            calendar.add(Calendar.DAY_OF_YEAR, -1);

            yesterDayDate=calendar.getTime();
            String yesterDate=format.format(yesterDayDate);

            startDate=yesterDate;
            endDate=yesterDate;

            customerList=dbHelper.getDueCustomersList(yesterDate,yesterDate);
            txtDueDuration.setText("Yesterday's due");
            todaysDueAdapter.setData(customerList);

        }else if (dataDuration==2){
            //last week due
            calendar=Calendar.getInstance();
            calendar.setTime(date);
            // The last-week range covers today plus the seven previous days, because both
            // startDate and endDate are passed to the query.
            calendar.add(Calendar.DAY_OF_YEAR, -7);
            Date sevenDaysAgo=calendar.getTime();

            String sevenDays=format.format(sevenDaysAgo);

            startDate=sevenDays;


            customerList=dbHelper.getDueCustomersList(startDate,endDate);
            txtDueDuration.setText("Last 7 days due");
            todaysDueAdapter.setData(customerList);

        }else if(dataDuration==3){
            //last month due

            calendar=Calendar.getInstance();
            calendar.setTime(date);
            // Subtracts a fixed 30 days rather than one calendar month.
            calendar.add(Calendar.DAY_OF_YEAR, -30);
            Date thirtyDaysAgo=calendar.getTime();

            String lastMonth=format.format(thirtyDaysAgo);
            startDate=lastMonth;

            customerList=dbHelper.getDueCustomersList(startDate,endDate);
            txtDueDuration.setText("Last 30 days due");
            todaysDueAdapter.setData(customerList);

        }else if(dataDuration==4){
            //last year due
            calendar=Calendar.getInstance();
            calendar.setTime(date);
            // Subtracts a fixed 365 days rather than one calendar year.
            calendar.add(Calendar.DAY_OF_YEAR, -365);
            Date oneyearagoDate=calendar.getTime();

            String lastYear=format.format(oneyearagoDate);
            startDate=lastYear;

            customerList=dbHelper.getDueCustomersList(startDate,endDate);
            txtDueDuration.setText("Last year due");
            todaysDueAdapter.setData(customerList);

        }else if(dataDuration==5){
            //lifetime due
            customerList=dbHelper.getLifeTimeDue();
            txtDueDuration.setText("Lifetime due");
            todaysDueAdapter.setData(customerList);
        }

        // A null or empty list shows the no-due message; any other code value would leave
        // customerList null and also show it.
        if(customerList==null||customerList.size()==0){
            txtNoDue.setVisibility(View.VISIBLE);
        }else {
            txtNoDue.setVisibility(View.GONE);
        }

        // Runs last so the totals use the startDate and endDate just set above.
        setStatistics();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws both totals and list on every return to this screen, so records added in the
        // sales, payment or customer screens appear without a manual refresh.
        setStatistics();
        fetchData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client holds this screen as its callbacks, so it is let go with the screen.
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(TAG, "GoogleApiClient connection connected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "GoogleApiClient connection suspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i(TAG, "GoogleApiClient connection failed: " + connectionResult.toString());
        // Without a resolution, only the platform error dialog is shown; otherwise the platform's
        // own resolution screen is launched under request code 3.
        if (!connectionResult.hasResolution()) {
            // show the localized error dialog.
            GoogleApiAvailability.getInstance().getErrorDialog(this, connectionResult.getErrorCode(), 0).show();
            return;
        }

        try {
            connectionResult.startResolutionForResult(this, REQUEST_CODE_RESOLUTION);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "Exception while starting resolution activity", e);
        }

    }


    /*****************************************************************************************/
    /************************* google drive  restore code start *********************************/
    /*****************************************************************************************/

    private void openFilePicker() {
        // The picker is launched only while the shared client is connected; otherwise choosing
        // restore does nothing.
        if(mGoogleApiClient.isConnected()) {
            IntentSender intentSender = Drive.DriveApi
                    .newOpenFileActivityBuilder()
                    .setMimeType(new String[] { DriveFolder.MIME_TYPE,"application/x-sqlite-3"})
                    .build(mGoogleApiClient);
            try {
                startIntentSenderForResult(intentSender, REQUEST_CODE_SELECT, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                Log.e(TAG,  "Unable to send intent", e);
            }
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only a successful picker result starts a restore, and a completed connection resolution
        // connects again; other request codes and cancelled results fall through without action.
        if (requestCode == REQUEST_CODE_RESOLUTION && resultCode == RESULT_OK) {
            mGoogleApiClient.connect();
        }
        if (requestCode == REQUEST_CODE_SELECT && resultCode == RESULT_OK) {
            try{

                DriveId driveId = data.getParcelableExtra(
                        OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID);

                Toast.makeText(this,"Restoring data.", Toast.LENGTH_LONG).show();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // The Drive open call uses await, which blocks, so reading and copying run in
                    // doInBackground off the main thread, and the UI refresh waits for
                    // onPostExecute on the main thread.
                    new AsyncTask<Void, Void, Boolean>(){
                        @Override
                        protected Boolean doInBackground(Void... voids) {
                            DriveFile file = driveId.asDriveFile();
                            DriveApi.DriveContentsResult driveContentsResult = file.open(mGoogleApiClient, DriveFile.MODE_READ_ONLY, null).await();

                            // The existing database file is replaced only after the Drive contents
                            // opened and were copied in full, so a failure leaves local data in
                            // place.
                            if (driveContentsResult.getStatus().isSuccess()) {
                                // Recreates the database directory in case it does not exist yet,
                                // since FileOutputStream cannot create missing parent folders.
                                File folderFile=new File(DbHelper.DATABASE_PATH);
                                folderFile.mkdirs();
                                File restoredFile = new File(folderFile, DbHelper.DATABASE_NAME + ".restore");

                                DriveContents contents = driveContentsResult.getDriveContents();
                                // Copies the stream in 4096-byte chunks until read returns -1;
                                // only the bytes read in each pass are written, so a short final
                                // chunk does not add stale buffer data. Both streams are closed
                                // by try-with-resources either way.
                                try (InputStream is = contents.getInputStream();
                                     OutputStream output = new FileOutputStream(restoredFile)) {
                                    byte[] buffer = new byte[4 * 1024]; // or other buffer size
                                    int read;

                                    while ((read = is.read(buffer)) != -1) {
                                        output.write(buffer, 0, read);
                                    }

                                    output.flush();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    return false;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    return false;
                                }

                                if (dbHelper.DATA_DIRECTORY_DATABASE.exists()){
                                    dbHelper.DATA_DIRECTORY_DATABASE.delete();
                                }
                                return restoredFile.renameTo(dbHelper.DATA_DIRECTORY_DATABASE);
                            }


                            return false;
                        }

                        @Override
                        protected void onPostExecute(Boolean restored) {
                            super.onPostExecute(restored);
                            if (!restored) {
                                Toast.makeText(MainActivity.this,"Backup could not be restored.",Toast.LENGTH_LONG).show();
                                return;
                            }
                            System.out.println(">>>> file successfully restored....");
                            // reset the singleton so the restored database file is reopened
                            DbHelper.dbHelper=null;
                            // Refreshing list and totals after reopening makes the screen show the
                            // restored data rather than figures from the replaced file.
                            dbHelper=DbHelper.getInstance(MainActivity.this);
                            fetchData();
                            setStatistics();
                            Toast.makeText(MainActivity.this,"Backup is restored successfully.",Toast.LENGTH_LONG).show();
                        }
                    }.execute();
                }


            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }


    /*****************************************************************************************/
    /*************************** google drive restore code end ******************************/
    /**************************************************************************************/

    /**************************************************************************************************************/
    /******************************************** google drive backup restore code part end ******************************************/
    /**************************************************************************************************************/

}
