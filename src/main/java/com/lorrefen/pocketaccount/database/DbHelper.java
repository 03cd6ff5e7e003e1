/*
 * Stores customers, their sales and the payments against those sales in one SQLite file, and
 * answers the list and total queries the screens need. Write methods flatten model objects into
 * ContentValues and join each receipts list into one comma-separated string. Read methods build
 * raw SQL, get a Cursor and pass it to a private mapper (getCustomersList, getSalesList,
 * getPaymentList or getDueData), which turns rows into models and closes the cursor. A sale's
 * paid_amount is a stored column of its own, separate from its payment rows, and only updateSale
 * and updatePaymentInSale change it. Join dates are written as yyyy-MM-dd, and every date window
 * is compared as text with BETWEEN, so that format keeps string order equal to date order.
 */
package com.lorrefen.pocketaccount.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.lorrefen.pocketaccount.models.CustomersInfo;
import com.lorrefen.pocketaccount.models.PaymentData;
import com.lorrefen.pocketaccount.models.SalesData;
import com.lorrefen.pocketaccount.utils.AppData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Opens the database at an absolute path under the app's data directory, at schema version 1, and
 * is normally reached through the shared instance from getInstance.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * Set by the first getInstance call and reused after that; the public two-argument constructor
     * never assigns it.
     */
    public static DbHelper dbHelper;

    /**
     * Environment.getDataDirectory() is the device data root, so this resolves to that root
     * followed by /data/com.lorrefen.pocketaccount/databases/.
     */
    public static final String DATABASE_PATH = Environment.getDataDirectory() + "/data/" + "com.lorrefen.pocketaccount" + "/databases/";
    public static final String DATABASE_NAME = "PocketAccounts.db";
    public final String MIME_TYPE = "application/x-sqlite-3";

    /**
     * Names the same file the private constructor opens, DATABASE_PATH + DATABASE_NAME, as a File
     * object.
     */
    public final File DATA_DIRECTORY_DATABASE = new File(Environment.getDataDirectory() + "/data/" + "com.lorrefen.pocketaccount" + "/databases/" + DATABASE_NAME);



    private DbHelper(Context context) {
        // A full path is passed as the database name, so the helper opens that exact file. Version
        // 1 means onUpgrade runs only if a higher version is ever passed here.
        super(context, DATABASE_PATH+DATABASE_NAME, null, 1);
    }

    public DbHelper(Context context,String databasePath) {
        // Opens a database at any caller-given path with the same schema and version, and stays
        // apart from the shared instance.
        super(context, databasePath, null, 1);
    }

    public static DbHelper getInstance(Context context) {

        // The context matters only on the first call; later calls return the existing helper and
        // ignore their argument.
        if(dbHelper == null)
            dbHelper = new DbHelper(context);

        return dbHelper;
    }

    /**
     * These table names must match the literal names in onCreate, in the SQL of getCustomerCursor
     * and in the subquery of updatePaymentBySale, which spell them out directly.
     */
    private final String CUSTOMERS = "customers";
    private final String SALES = "sales";
    private final String PAYMENT = "payment";

    /**
     * Several column names repeat across tables: customer_id, total_amount, paid_amount, remarks,
     * receipts and sale_id. The mappers read columns by name, so in a join the query must alias
     * any clash, as getPaymentList does with total_paid.
     */
    private final String CUSTOMER_ID = "customer_id";
    private final String CUSTOMER_NAME = "name";
    private final String CUSTOMER_PHONE = "phone_number";
    private final String CUSTOMER_ALTERNATE_PHONE = "alternate_phone_number";
    private final String CUSTOMER_EMAIL = "email_id";
    private final String TOTAL_AMOUNT = "total_amount";
    private final String PAID_AMOUNT = "paid_amount";
    private final String JOIN_DATE = "join_date";
    private final String ADDRESS = "address";

    private final String SALE_ID = "sale_id";
    private final String SALES_TITLE = "sale_title";
    private final String SALES_DATE = "sale_date";
    private final String DUE_DATE = "due_date";
    private final String REMARKS = "remarks";
    private final String RECEIPTS_PATHS = "receipts";

    private final String PAYMENT_ID = "payment_id";
    private final String PAYMENT_DATE = "payment_date";

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The customer's own total_amount and paid_amount start at 0 in addCustomer. The customer
        // list instead reports sums taken from the sales table.
        db.execSQL("create table customers" + "(customer_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, join_date TEXT, total_amount DOUBLE, paid_amount DOUBLE, phone_number TEXT, address TEXT, alternate_phone_number TEXT, email_id TEXT)");
        // Each sale keeps its own total and paid amounts, and its receipts as one comma-joined
        // text of paths. Its dates are stored in whatever form AppData.getDatabaseFormattedDate
        // produces.
        db.execSQL("create table sales" + "(sale_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "customer_id INTEGER references customers(customer_id), " +
                "sale_title TEXT, " +
                "sale_date TEXT, " +
                "due_date TEXT, " +
                "remarks TEXT, " +
                "receipts TEXT, " +
                "total_amount DOUBLE, " +
                "paid_amount DOUBLE)");

        // A payment stores customer_id as well as sale_id. This lets the per-customer payment sums
        // filter the payment table directly without a join.
        db.execSQL("create table payment" + "(payment_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "sale_id INTEGER references sales(sale_id)," +
                "customer_id INTEGER references customers(customer_id), " +
                "payment_date TEXT, " +
                "remarks TEXT, " +
                "receipts TEXT, " +
                "paid_amount DOUBLE)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Any version change drops all three tables with their data before recreating them through
        // onCreate.
        db.execSQL("DROP TABLE IF EXISTS customers");
        db.execSQL("DROP TABLE IF EXISTS sales");
        db.execSQL("DROP TABLE IF EXISTS payment");
        onCreate(db);
    }

    /**
     * Inserts a customer with zero totals and today's date as join_date. The id SQLite assigns is
     * not returned; getLastAddedCustomer reads the newest row instead.
     */
    public void addCustomer(String name, String contact_no, String alternate_contact_no, String email_id, String customer_address)
    {
        // yyyy-MM-dd sorts as text in date order, which the join_date BETWEEN ranges in the
        // customer list methods depend on.
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String today_date = dateFormat1.format(date);


        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CUSTOMER_NAME, name);
        contentValues.put(CUSTOMER_PHONE, contact_no);
        contentValues.put(CUSTOMER_ALTERNATE_PHONE, alternate_contact_no);
        contentValues.put(CUSTOMER_EMAIL, email_id);
        contentValues.put(ADDRESS, customer_address);
        contentValues.put(TOTAL_AMOUNT, 0);
        contentValues.put(PAID_AMOUNT, 0);
        contentValues.put(JOIN_DATE, today_date);

        database.insert(CUSTOMERS, null, contentValues);

        // Closing here is fine for the shared helper, because the next getWritableDatabase call
        // reopens the connection.
        database.close();
    }

    /**
     * Inserts a sale from the model and returns the new sale_id, or -1 if SQLiteDatabase.insert
     * fails.
     */
    public long addSale(SalesData salesData)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CUSTOMER_ID, salesData.getCustomerId());
        contentValues.put(SALES_TITLE, salesData.getSaleTitle());
        contentValues.put(SALES_DATE, AppData.getInstance().getDatabaseFormattedDate(salesData.getSaleDate()));
        contentValues.put(DUE_DATE, AppData.getInstance().getDatabaseFormattedDate(salesData.getDueDate()));
        contentValues.put(TOTAL_AMOUNT, salesData.getGrandTotal());
        contentValues.put(PAID_AMOUNT, salesData.getPaidAmount());
        contentValues.put(REMARKS, salesData.getRemarks());

        ArrayList<String> receipts = salesData.getReceipts();
        // Receipts are joined in list order: ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg". A null or
        // empty list is stored as "" rather than NULL, because the read mappers call split on this
        // column. No path may contain a comma, since readers split on it.
        if(receipts != null && receipts.size() > 0)
        {
            String input = receipts.get(0);
            for (int i=1; i<receipts.size(); i++)
            {
                input += ","+receipts.get(i);
            }
            contentValues.put(RECEIPTS_PATHS, input);
        }
        else
            contentValues.put(RECEIPTS_PATHS, "");
        long salesId = database.insert(SALES, null, contentValues);
        System.out.println(">>> lastId :::::" + salesId);
        database.close();
        return salesId;
    }

    /**
     * Overwrites every sale column for the row whose id is salesData.getSalesId(), with receipts
     * joined the same way as in addSale.
     */
    public void updateSale(SalesData salesData)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CUSTOMER_ID, salesData.getCustomerId());
        contentValues.put(SALES_TITLE, salesData.getSaleTitle());
        contentValues.put(SALES_DATE, AppData.getInstance().getDatabaseFormattedDate(salesData.getSaleDate()));
        contentValues.put(DUE_DATE, AppData.getInstance().getDatabaseFormattedDate(salesData.getDueDate()));
        contentValues.put(TOTAL_AMOUNT, salesData.getGrandTotal());
        contentValues.put(PAID_AMOUNT, salesData.getPaidAmount());
        contentValues.put(REMARKS, salesData.getRemarks());

        ArrayList<String> receipts = salesData.getReceipts();
        if(receipts != null && receipts.size() > 0)
        {
            String input = receipts.get(0);
            for (int i=1; i<receipts.size(); i++)
            {
                input += ","+receipts.get(i);
            }
            contentValues.put(RECEIPTS_PATHS, input);
        }
        else
            contentValues.put(RECEIPTS_PATHS, "");
        // The id is quoted as text, but sale_id has INTEGER affinity, so SQLite converts '5' to 5
        // before comparing and the row still matches.
        database.update(SALES, contentValues, SALE_ID + "='" + salesData.getSalesId() + "'",null);
        database.close();
    }

    /**
     * Inserts one payment row. The sale's paid_amount is not changed here; updatePaymentInSale
     * writes that column separately.
     */
    public void addPayment(PaymentData paymentData)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(SALE_ID, paymentData.getSalesId());
        contentValues.put(CUSTOMER_ID, paymentData.getCustomerId());
        contentValues.put(PAYMENT_DATE, AppData.getInstance().getDatabaseFormattedDate(paymentData.getPaymentDate()));
        contentValues.put(PAID_AMOUNT, paymentData.getPayment());
        contentValues.put(REMARKS, paymentData.getRemark());
        ArrayList<String> receipts = paymentData.getReceipts();
        if(receipts != null && receipts.size() > 0)
        {
            String input = receipts.get(0);
            for (int i=1; i<receipts.size(); i++)
            {
                input += ","+receipts.get(i);
            }
            contentValues.put(RECEIPTS_PATHS, input);
        }
        else
            contentValues.put(RECEIPTS_PATHS, "");
        database.insert(PAYMENT, null, contentValues);
        database.close();
    }

    /**
     * Replaces the sale's paid_amount with updatedAmount rather than adding to it, so the caller
     * passes the new total paid. The title is written only when it is non-null.
     */
    public void updatePaymentInSale(String title, double updatedAmount, long salesId)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        System.out.println(">>>> updated amount:::::"+salesId+":::"+updatedAmount);
        ContentValues contentValues = new ContentValues();
        contentValues.put(PAID_AMOUNT, updatedAmount);
        if(title != null)
            contentValues.put(SALES_TITLE, title);
        database.update(SALES, contentValues, SALE_ID + "='" + salesId + "'",null);
    }

    /**
     * Returns "" when no sale has that id.
     */
    public String getTitleOfSale(long salesId)
    {
        Cursor cursor = getWritableDatabase().rawQuery("select "+ SALES_TITLE+" from " + SALES + " where " + SALE_ID + "='"+salesId+"'", null);
        String title = "";
        if(cursor.moveToFirst())
            title = cursor.getString(cursor.getColumnIndex(SALES_TITLE));
        cursor.close();
        return title;
    }

    /**
     * Changes only the contact fields. join_date and the stored totals keep their values.
     */
    public void updateCustomer(String name, String contact_no, String alternate_contact_no, String email_id, String customer_address, long customer_id)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CUSTOMER_NAME, name);
        contentValues.put(CUSTOMER_PHONE, contact_no);
        contentValues.put(CUSTOMER_ALTERNATE_PHONE, alternate_contact_no);
        contentValues.put(CUSTOMER_EMAIL, email_id);
        contentValues.put(ADDRESS, customer_address);
        database.update(CUSTOMERS, contentValues, CUSTOMER_ID + "='" + customer_id + "'",null);
    }

    /**
     * Finds the payment by its payment id and rewrites sale, date, amount, remarks and receipts.
     * customer_id is not in the values, so it keeps its stored value.
     */
    public void updatePayment(PaymentData paymentData)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(SALE_ID, paymentData.getSalesId());
        contentValues.put(PAYMENT_DATE, AppData.getInstance().getDatabaseFormattedDate(paymentData.getPaymentDate()));
        contentValues.put(PAID_AMOUNT, paymentData.getPayment());
        contentValues.put(REMARKS, paymentData.getRemark());
        ArrayList<String> receipts = paymentData.getReceipts();
        if(receipts != null && receipts.size() > 0)
        {
            String input = receipts.get(0);
            for (int i=1; i<receipts.size(); i++)
            {
                input += ","+receipts.get(i);
            }
            contentValues.put(RECEIPTS_PATHS, input);
        }
        else
            contentValues.put(RECEIPTS_PATHS, "");
        database.update(PAYMENT, contentValues, PAYMENT_ID + "='" + paymentData.getPaymentId() + "'",null);
        database.close();
    }

    /**
     * Rewrites amount, remarks and receipts on one payment of the sale, found by the sale id
     * alone. payment_date is left unchanged.
     */
    public void updatePaymentBySale(PaymentData paymentData)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(SALE_ID, paymentData.getSalesId());
        contentValues.put(PAID_AMOUNT, paymentData.getPayment());
        contentValues.put(REMARKS, paymentData.getRemark());
        ArrayList<String> receipts = paymentData.getReceipts();
        if(receipts != null && receipts.size() > 0)
        {
            String input = receipts.get(0);
            for (int i=1; i<receipts.size(); i++)
            {
                input += ","+receipts.get(i);
            }
            contentValues.put(RECEIPTS_PATHS, input);
        }
        else
            contentValues.put(RECEIPTS_PATHS, "");
        // only the earliest payment of the sale is updated
        String subquery = "(SELECT payment_id FROM payment where sale_id='"+paymentData.getSalesId()+"' order by payment_id asc limit 1)";
        // Example: if sale 7 has payments 12 and 15, the subquery yields 12, so only that row
        // changes and updated is 1. If the sale has no payments, updated is 0.
        int updated = database.update(PAYMENT, contentValues, PAYMENT_ID + " in "+ subquery,null);
        System.out.println(">>>>> update payment ::: " + paymentData.getSalesId());
        System.out.println(">>>>> update payment ::: " + updated);
        database.close();
    }

    /**
     * Returns the lowest payment_id for the sale, or 0 when it has none. AUTOINCREMENT ids start
     * at 1, so 0 never matches a real payment.
     */
    public long getFirstPaymentIdOfSale(long salesId)
    {
        SQLiteDatabase database = this.getWritableDatabase();

        String selectQuery = "SELECT "+PAYMENT_ID+" FROM "+PAYMENT+" where "+SALE_ID+"='"+salesId+"' order by payment_id asc limit 1";

        Cursor cursor = database.rawQuery(selectQuery, null);
        System.out.println(">>>> length:::::" + cursor.getCount());

        long paymentId = 0;
        if(cursor.moveToFirst())
            paymentId = cursor.getLong(cursor.getColumnIndex(PAYMENT_ID));
        cursor.close();
        return paymentId;
    }

    /**
     * The highest customer_id is the most recent insert, because AUTOINCREMENT ids only grow.
     * Totals here come from the customer row itself, not from the sales sums. Returns null when
     * the table is empty.
     */
    public CustomersInfo getLastAddedCustomer()
    {
        SQLiteDatabase database = this.getReadableDatabase();

        String selectQuery = "select * from "+CUSTOMERS+" order by "+CUSTOMER_ID+" desc";

        Cursor cursor = database.rawQuery(selectQuery, null);
        if(cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            CustomersInfo customersInfo = new CustomersInfo();
            customersInfo.setCustomerId(cursor.getInt(cursor.getColumnIndex(CUSTOMER_ID)));
            customersInfo.setCustomerName(cursor.getString(cursor.getColumnIndex(CUSTOMER_NAME)));
            customersInfo.setTotalAmount(cursor.getDouble(cursor.getColumnIndex(TOTAL_AMOUNT)));
            customersInfo.setTotalPaid(cursor.getDouble(cursor.getColumnIndex(PAID_AMOUNT)));
            customersInfo.setJoiningDate(cursor.getString(cursor.getColumnIndex(JOIN_DATE)));
            customersInfo.setPhoneNumber(cursor.getString(cursor.getColumnIndex(CUSTOMER_PHONE)));
            customersInfo.setAlternatePhoneNumber(cursor.getString(cursor.getColumnIndex(CUSTOMER_ALTERNATE_PHONE)));
            customersInfo.setEmailId(cursor.getString(cursor.getColumnIndex(CUSTOMER_EMAIL)));
            customersInfo.setPhoneNumber(cursor.getString(cursor.getColumnIndex(CUSTOMER_PHONE)));

            cursor.close();
            return customersInfo;
        }
        else
            return null;
    }

    /**
     * Every customer, newest first, with total and paid amounts summed over their sales.
     */
    public ArrayList<CustomersInfo> getCustomersList()
    {
        Cursor cursor = getCustomerCursor();
        return getCustomersList(cursor);
    }

    /**
     * Customers with unpaid sales whose due_date lies in the inclusive range. The range strings
     * must use the same format as the stored due dates.
     */
    public ArrayList<CustomersInfo> getDueCustomersList(String startDate, String endDate) {
        System.out.println(">>>>> date start ::: " + startDate);
        System.out.println(">>>>> date end ::: " + endDate);
        Cursor cursor = getDueCursor(startDate, endDate);
        return getDueData(cursor, startDate, endDate);

    }

    /**
     * The window runs from 30 days before today through today, both ends included. A sale due 30
     * days ago is counted; one due 31 days ago is not.
     */
    public ArrayList<CustomersInfo> getLastMonthDue()
    {
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(today);
        Date endDate = c.getTime();
        String end = dateFormat1.format(endDate);

        c = Calendar.getInstance();
        c.setTime(endDate);
        // Calendar.add carries a negative DAY_OF_YEAR into month and year, so the window crosses a
        // year boundary correctly.
        c.add(Calendar.DAY_OF_YEAR, -30);
        Date startDate = c.getTime();
        String start = dateFormat1.format(startDate);

        Cursor cursor = getDueCursor(start, end);
        return getDueData(cursor, start, end);
    }

    /**
     * Same as getLastMonthDue with a 365-day window, from 365 days ago through today.
     */
    public ArrayList<CustomersInfo> getLastYearDue()
    {
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(today);
        Date endDate = c.getTime();
        String end = dateFormat1.format(endDate);

        c = Calendar.getInstance();
        c.setTime(endDate);
        c.add(Calendar.DAY_OF_YEAR, -365);
        Date startDate = c.getTime();
        String start = dateFormat1.format(startDate);

        Cursor cursor = getDueCursor(start, end);
        return getDueData(cursor, start, end);
    }

    /**
     * Unlike getDueCursor, this sums over all of a customer's sales, fully paid ones too, and then
     * keeps customers whose overall due is positive. With sales (100 total, 100 paid) and (50,
     * 20), this reports totals 150/120 and due 30. The ranged query would drop the paid sale and
     * report 50/20.
     */
    public ArrayList<CustomersInfo> getLifeTimeDue()
    {
        SQLiteDatabase database = this.getReadableDatabase();
        // sale_id and sale_title are not grouped or aggregated, so SQLite takes them from one row
        // of the customer's group.
        String query = "select * from (select a." + CUSTOMER_NAME + ",a." + CUSTOMER_ID + ",a." + CUSTOMER_PHONE + ",a." + CUSTOMER_EMAIL + ",b." + SALE_ID + ",b." + SALES_TITLE +
                ",sum(b." + TOTAL_AMOUNT + ") as " + TOTAL_AMOUNT + ",sum(b." + PAID_AMOUNT + ") as " + PAID_AMOUNT + ",(sum(b." + TOTAL_AMOUNT + ")-sum(b." + PAID_AMOUNT + ")) as due_amount  from " + CUSTOMERS + " as a join " + SALES + " as b on a." + CUSTOMER_ID + " = b." + CUSTOMER_ID + " group by b." + CUSTOMER_ID + " ) as c " +
                "where c.due_amount > 0 order by c.due_amount desc";

        Cursor cursor = database.rawQuery(query, null);
        // Null dates make getDueData load every unpaid sale of each customer, not just those in a
        // window.
        return getDueData(cursor, null, null);
    }

    /**
     * Keeps only sales with paid_amount below total_amount and due_date in the bound range, then
     * sums those per customer, largest due first. The dates are bound through ? placeholders.
     */
    private Cursor getDueCursor(String start, String end)
    {
        System.out.println(">>>>> date start ::: " + start);
        System.out.println(">>>>> date end ::: " + end);
        SQLiteDatabase database = this.getReadableDatabase();
        String query = "select * from (select a." + CUSTOMER_NAME + ",a." + CUSTOMER_ID + ",a." + CUSTOMER_PHONE + ",a."+CUSTOMER_EMAIL+",b."+SALES_TITLE+",b." + SALE_ID + ",sum(b." + TOTAL_AMOUNT + ") as " + TOTAL_AMOUNT + ",sum(b." + PAID_AMOUNT + ") as " + PAID_AMOUNT + ",(sum(b." + TOTAL_AMOUNT + ")-sum(b." + PAID_AMOUNT + ")) as due_amount  from " + CUSTOMERS + " as a join " + SALES + " as b on a." + CUSTOMER_ID + " = b." + CUSTOMER_ID + " " +
                " where b." + PAID_AMOUNT + " < b." + TOTAL_AMOUNT + " and  b." + DUE_DATE + " between ? and ? group by b." + CUSTOMER_ID + " ) as c " +
                "order by c.due_amount desc";

        return database.rawQuery(query, new String[]{start, end});
    }

    /**
     * Lists each customer with at least one sale still owing. The totals are summed over those
     * sales; they come after a.*, so they are the columns read under those names.
     */
    public ArrayList<CustomersInfo> getDueCustomersList() {
        SQLiteDatabase database = this.getReadableDatabase();
        String query = "select a.*, sum(b." + TOTAL_AMOUNT + ") as " + TOTAL_AMOUNT + ", sum(b." + PAID_AMOUNT + ") as " + PAID_AMOUNT +
                " from "+ CUSTOMERS + " as a join " + SALES + " as b on a." + CUSTOMER_ID + " = b." + CUSTOMER_ID + " " +
                " where b." + PAID_AMOUNT + " < b." + TOTAL_AMOUNT + " group by b." + CUSTOMER_ID;

        Cursor c1 = database.rawQuery(query, null);
        // getCustomersList() here runs the whole customer query a second time, only to print its
        // size next to this cursor's count.
        System.out.println(">>>> got data:::"+c1.getCount()+"::"+getCustomersList().size());
        return getCustomersList(c1);
    }

    /**
     * All sales of the customer, newest first, mapped by getSalesList.
     */
    public ArrayList<SalesData> getSalesListOfCustomer(long customerId)
    {
        Cursor cursor = getSalesCursor(customerId);
        return getSalesList(cursor);
    }

    /**
     * The customer's sales whose sale_date lies in the inclusive from..to range.
     */
    public ArrayList<SalesData> getSalesListOfCustomer(String from, String to, long customerId)
    {
        Cursor cursor = getSalesCursor(from, to, customerId);
        return getSalesList(cursor);
    }

    /**
     * The customer's sales with paid_amount still below total_amount, in any date range.
     */
    public ArrayList<SalesData> getDueSalesOfCustomer(long customerId) {
        Cursor cursor = getDueSalesCursor(customerId);
        return getSalesList(cursor);
    }

    /**
     * As above, but limited to sales whose due_date falls within from..to.
     */
    public ArrayList<SalesData> getDueSalesOfCustomer(String from, String to, long customerId) {
        Cursor cursor = getDueSalesCursor(from, to, customerId);
        return getSalesList(cursor);
    }

    /**
     * Matches join_date exactly against today in yyyy-MM-dd, the same form addCustomer writes.
     */
    public ArrayList<CustomersInfo> getTodaysCustomersList() {
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String today_date = dateFormat1.format(date);

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from " + CUSTOMERS + " where join_date = '"+today_date+"' order by "+CUSTOMER_ID+" desc", null);
        return getCustomersList(cursor);
    }

    /**
     * Sums total_amount over all sales. An aggregate without GROUP BY always returns one row, so
     * getCount is 1 even for an empty table.
     */
    public double getTotalSales()
    {
        SQLiteDatabase database = this.getReadableDatabase();

        String query = "select sum(" + TOTAL_AMOUNT+") as "+ TOTAL_AMOUNT +" from sales";
        Cursor cursor = database.rawQuery(query, null);
        double total_sales = 0;
        if(cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            total_sales = cursor.getDouble(cursor.getColumnIndex(TOTAL_AMOUNT));
        }
        cursor.close();
        return total_sales;
    }

    /**
     * Sums paid_amount stored on the sales rows, not the payment rows. The alias total_amount lets
     * it reuse the same read code as getTotalSales.
     */
    public double getTotalPayment()
    {
        SQLiteDatabase database = this.getReadableDatabase();

        String query = "select sum(" + PAID_AMOUNT+") as "+ TOTAL_AMOUNT +" from sales";
        Cursor cursor = database.rawQuery(query, null);
        double total_sales = 0;
        if(cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            total_sales = cursor.getDouble(cursor.getColumnIndex(TOTAL_AMOUNT));
        }
        cursor.close();
        return total_sales;
    }

    /**
     * Sums sale totals whose sale_date lies in the inclusive from..to range.
     */
    public double getTotalSales(String from, String to)
    {
        SQLiteDatabase database = this.getReadableDatabase();

        String query = "select sum(" + TOTAL_AMOUNT+") as "+ TOTAL_AMOUNT +" from sales "+" where "+SALES_DATE+ " between ? and ? ";
        Cursor cursor = database.rawQuery(query, new String[]{from, to});
        double total_sales = 0;
        if(cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            total_sales = cursor.getDouble(cursor.getColumnIndex(TOTAL_AMOUNT));
        }
        cursor.close();
        return total_sales;
    }

    /**
     * Unlike the no-argument version, this sums the payment table, filtered by each payment's own
     * payment_date.
     */
    public double getTotalPayment(String from, String to)
    {
        SQLiteDatabase database = this.getReadableDatabase();

        String query = "select sum(" + PAID_AMOUNT+") as "+ TOTAL_AMOUNT +" from "+PAYMENT+"  where "+PAYMENT_DATE+ " between ? and ? ";
        Cursor cursor = database.rawQuery(query, new String[]{from, to});
        double total_sales = 0;
        if(cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            total_sales = cursor.getDouble(cursor.getColumnIndex(TOTAL_AMOUNT));
        }
        cursor.close();
        return total_sales;
    }

    /**
     * The window ends yesterday and starts 7 days before that, so today's joins are left out.
     */
    public ArrayList<CustomersInfo> getLastWeekCustomersList() {
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(today);
        c.add(Calendar.DAY_OF_YEAR, -1);
        Date endDate = c.getTime();
        String end = dateFormat1.format(endDate);

        c = Calendar.getInstance();
        c.setTime(endDate);
        // Counting back 7 from yesterday gives an inclusive range of 8 calendar days, from 8 days
        // ago through yesterday.
        c.add(Calendar.DAY_OF_YEAR, -7);
        Date startDate = c.getTime();
        String start = dateFormat1.format(startDate);

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from " + CUSTOMERS + " where join_date between ? and ? order by "+CUSTOMER_ID+" desc", new String[]{start, end});
        return getCustomersList(cursor);
    }

    /**
     * Yesterday back 30 days, inclusive, so 31 calendar days not counting today.
     */
    public ArrayList<CustomersInfo> getLastMonthCustomersList() {

        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(today);
        c.add(Calendar.DAY_OF_YEAR, -1);
        Date endDate = c.getTime();
        String end = dateFormat1.format(endDate);

        c = Calendar.getInstance();
        c.setTime(endDate);
        c.add(Calendar.DAY_OF_YEAR, -30);
        Date startDate = c.getTime();
        String start = dateFormat1.format(startDate);

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from " + CUSTOMERS + " where join_date between ? and ? order by "+CUSTOMER_ID+" desc", new String[]{start, end});
        return getCustomersList(cursor);
    }

    /**
     * Yesterday back 365 days, inclusive, so 366 calendar days not counting today.
     */
    public ArrayList<CustomersInfo> getLastYearCustomersList() {

        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date();

        Calendar c = Calendar.getInstance();
        c.setTime(today);
        c.add(Calendar.DAY_OF_YEAR, -1);
        Date endDate = c.getTime();
        String end = dateFormat1.format(endDate);

        c = Calendar.getInstance();
        c.setTime(endDate);
        c.add(Calendar.DAY_OF_YEAR, -365);
        Date startDate = c.getTime();
        String start = dateFormat1.format(startDate);

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from " + CUSTOMERS + " where join_date between ? and ? order by "+CUSTOMER_ID+" desc", new String[]{start, end});
        return getCustomersList(cursor);
    }

    /**
     * Both ends are inclusive and must be yyyy-MM-dd to compare correctly with the stored
     * join_date.
     */
    public ArrayList<CustomersInfo> getCustomRangeCustomersList(String startDate, String endDate) {

        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from " + CUSTOMERS + " where join_date between ? and ? order by "+CUSTOMER_ID+" desc", new String[]{startDate, endDate});
        return getCustomersList(cursor);
    }

    /**
     * Turns each row into a CustomersInfo and closes the cursor. The query must expose all the
     * customer columns read here by name. A missing column gives index -1, and reading index -1
     * throws.
     */
    private ArrayList<CustomersInfo> getCustomersList(Cursor cursor)
    {
        ArrayList<CustomersInfo> customers = new ArrayList<>();
        if(cursor.moveToFirst())
        {
            do {
                CustomersInfo customersInfo = new CustomersInfo();
                customersInfo.setCustomerId(cursor.getInt(cursor.getColumnIndex(CUSTOMER_ID)));
                customersInfo.setCustomerName(cursor.getString(cursor.getColumnIndex(CUSTOMER_NAME)));
                customersInfo.setTotalAmount(cursor.getDouble(cursor.getColumnIndex(TOTAL_AMOUNT)));
                customersInfo.setTotalPaid(cursor.getDouble(cursor.getColumnIndex(PAID_AMOUNT)));
                customersInfo.setJoiningDate(cursor.getString(cursor.getColumnIndex(JOIN_DATE)));
                customersInfo.setPhoneNumber(cursor.getString(cursor.getColumnIndex(CUSTOMER_PHONE)));
                customersInfo.setAlternatePhoneNumber(cursor.getString(cursor.getColumnIndex(CUSTOMER_ALTERNATE_PHONE)));
                customersInfo.setEmailId(cursor.getString(cursor.getColumnIndex(CUSTOMER_EMAIL)));
                customersInfo.setPhoneNumber(cursor.getString(cursor.getColumnIndex(CUSTOMER_PHONE)));
                customersInfo.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
                customers.add(customersInfo);
            }while(cursor.moveToNext());
        }
        cursor.close();
        return customers;
    }

    /**
     * Returns [name, phone]. Both entries stay null when no customer has that id.
     */
    public String[] getCustomerInfoFromId(long customerId)
    {
        String[] customerInfo = new String[2];
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("select "+CUSTOMER_NAME+","+CUSTOMER_PHONE+ " from "+CUSTOMERS+" where "+CUSTOMER_ID+" = '"+customerId+"'", null);
        if(cursor.moveToFirst()) {
            customerInfo[0] = cursor.getString(cursor.getColumnIndex(CUSTOMER_NAME));
            customerInfo[1] = cursor.getString(cursor.getColumnIndex(CUSTOMER_PHONE));
        }
        cursor.close();
        return customerInfo;
    }

    /**
     * Sums total_amount over the customer's sales, read from the one aggregate row.
     */
    public double getTotalSalesOfCustomer(long customerId)
    {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("select sum("+TOTAL_AMOUNT+") as "+TOTAL_AMOUNT+" from "+SALES+" where "+CUSTOMER_ID+" = '"+customerId+"'", null);
        double total = 0;
        if(cursor.moveToFirst())
            total = cursor.getDouble(cursor.getColumnIndex(TOTAL_AMOUNT));
        cursor.close();
        return total;
    }

    /**
     * Reads the stored paid_amount of a single sale, or 0 when the id is unknown.
     */
    public double getTotalPaidOfSale(long salesId)
    {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("select "+PAID_AMOUNT+" from "+SALES+" where "+SALE_ID+" = '"+salesId+"'", null);
        double total = 0;
        if(cursor.moveToFirst())
            total = cursor.getDouble(cursor.getColumnIndex(PAID_AMOUNT));
        cursor.close();
        return total;
    }

    /**
     * Sums the customer's sale totals whose sale_date lies in from..to.
     */
    public double getTotalSalesOfCustomer(String from, String to, long customerId)
    {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("select sum("+TOTAL_AMOUNT+") as "+TOTAL_AMOUNT+" from "+SALES+" where "+CUSTOMER_ID+" = '"+customerId+"' and "+SALES_DATE+" between ? and ? order by "+SALES_DATE+" desc", new String[]{from, to});
        double total = 0;
        if(cursor.moveToFirst())
            total = cursor.getDouble(cursor.getColumnIndex(TOTAL_AMOUNT));
        cursor.close();
        return total;
    }

    /**
     * Sums the customer's payment rows dated within from..to, using the customer_id kept on each
     * payment.
     */
    public double getTotalPaidOfCustomer(String from, String to, long customerId)
    {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("select sum("+PAID_AMOUNT+") as "+PAID_AMOUNT+" from "+PAYMENT+" where "+CUSTOMER_ID+" = '"+customerId+"' and "+PAYMENT_DATE+" between ? and ? order by "+PAYMENT_DATE+" desc", new String[]{from, to});
        double total = 0;
        if(cursor.moveToFirst())
            total = cursor.getDouble(cursor.getColumnIndex(PAID_AMOUNT));
        cursor.close();
        return total;
    }

    /**
     * Sums all payment rows of the customer. Compare getTotalPaymentOfCustomer, which sums
     * paid_amount from the sales table.
     */
    public double getTotalPaidOfCustomer(long customerId)
    {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("select sum("+PAID_AMOUNT+") as "+PAID_AMOUNT+" from "+PAYMENT+" where "+CUSTOMER_ID+" = '"+customerId+"' order by "+PAYMENT_DATE+" desc", null);
        double total = 0;
        if(cursor.moveToFirst())
            total = cursor.getDouble(cursor.getColumnIndex(PAID_AMOUNT));
        cursor.close();
        return total;
    }

    /**
     * Maps sales rows to SalesData and closes the cursor. The rows come from select * on sales, so
     * every column read here is present.
     */
    private ArrayList<SalesData> getSalesList(Cursor cursor)
    {
        ArrayList<SalesData> salesData = new ArrayList<>();
        if(cursor.moveToFirst())
        {
            do {
                SalesData obj = new SalesData();
                obj.setSalesId(cursor.getInt(cursor.getColumnIndex(SALE_ID)));
                obj.setSaleTitle(cursor.getString(cursor.getColumnIndex(SALES_TITLE)));
                obj.setSaleDate(cursor.getString(cursor.getColumnIndex(SALES_DATE)));
                obj.setDueDate(cursor.getString(cursor.getColumnIndex(DUE_DATE)));
                obj.setRemarks(cursor.getString(cursor.getColumnIndex(REMARKS)));
                obj.setGrandTotal(cursor.getDouble(cursor.getColumnIndex(TOTAL_AMOUNT)));
                obj.setPaidAmount(cursor.getDouble(cursor.getColumnIndex(PAID_AMOUNT)));
                // The due amount is derived, not stored: a sale of 250 with 100 paid gives 150.
                obj.setDueAmount(obj.getGrandTotal()-obj.getPaidAmount());
                // "" splits to [""], which the loop below removes, leaving an empty list. "a,,b"
                // leaves an empty middle entry, which the loop also removes.
                String[] receipts = (cursor.getString(cursor.getColumnIndex(RECEIPTS_PATHS)).split(","));
                List<String> receiptList = new ArrayList<>(Arrays.asList(receipts));
                System.out.println(">>>> receipts::::" + receiptList.size());
                // The loop walks backwards so that removing an entry does not shift the indices
                // still to be checked.
                for(int i=receiptList.size()-1; i >= 0; i--) {
                    if (receiptList.get(i).length() == 0 || receiptList.get(i).equalsIgnoreCase(""))
                        receiptList.remove(i);
                }
                obj.setReceipts(new ArrayList<String>(receiptList));
                salesData.add(obj);
            }while(cursor.moveToNext());
        }
        cursor.close();
        return salesData;
    }

    /**
     * For each grouped customer row, this runs one more query for that customer's unpaid sales and
     * attaches them. Passing both dates limits that lookup to the same due-date window.
     */
    private ArrayList<CustomersInfo> getDueData(Cursor cursor, String start, String end)
    {
        ArrayList<CustomersInfo> dueList = new ArrayList<>();
        if(cursor.moveToFirst())
        {
            do {
                CustomersInfo obj = new CustomersInfo();
                obj.setCustomerId(cursor.getInt(cursor.getColumnIndex(CUSTOMER_ID)));
                obj.setSaleTitle(cursor.getString(cursor.getColumnIndex(SALES_TITLE)));
                obj.setCustomerName(cursor.getString(cursor.getColumnIndex(CUSTOMER_NAME)));
                obj.setTotalAmount(cursor.getDouble(cursor.getColumnIndex(TOTAL_AMOUNT)));
                obj.setTotalPaid(cursor.getDouble(cursor.getColumnIndex(PAID_AMOUNT)));
                obj.setPhoneNumber(cursor.getString(cursor.getColumnIndex(CUSTOMER_PHONE)));
                obj.setEmailId(cursor.getString(cursor.getColumnIndex(CUSTOMER_EMAIL)));
                ArrayList<SalesData> salesDataList;
                // The ranged lookup is used only when both bounds are given; otherwise all of the
                // customer's unpaid sales are loaded.
                if(start != null && end != null) {
                    salesDataList = getDueSalesOfCustomer(start, end, obj.getCustomerId());
                }
                else
                {
                    salesDataList = getDueSalesOfCustomer(obj.getCustomerId());
                }
                obj.setSalesDataList(salesDataList);
                dueList.add(obj);
            }while(cursor.moveToNext());
        }
        cursor.close();
        return dueList;
    }

    /**
     * Joins payment to its sale and customer, newest payment first. sal.paid_amount is aliased
     * total_paid, so the payment's own paid_amount stays readable by name. Inner joins drop any
     * payment whose sale or customer row is absent.
     */
    public ArrayList<PaymentData> getPaymentList(int offset, int limit)
    {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("select cs."+CUSTOMER_NAME+",cs."+CUSTOMER_PHONE+",sal."+SALES_TITLE+",sal."+TOTAL_AMOUNT+",sal."+PAID_AMOUNT +" as total_paid," +
                "pmt.* from "+CUSTOMERS +" as cs join "+ SALES +" as sal on cs."+CUSTOMER_ID+" = sal."+CUSTOMER_ID+" join "+ PAYMENT +" as pmt on sal."+SALE_ID+"=pmt."+SALE_ID +
                " order by pmt."+PAYMENT_ID+" desc limit "+offset+","+limit, null);
        return getPaymentList(cursor);
    }

    /**
     * Same join and paging, limited to payments dated within start..end.
     */
    public ArrayList<PaymentData> getPaymentList(String start, String end, int offset, int limit) {
        System.out.println(">>>> dates::: "+start+":::"+end);
        System.out.println(">>>> dates lim::: " + offset + ":::"+limit );
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("select cs."+CUSTOMER_NAME+",cs."+CUSTOMER_PHONE+",sal."+SALES_TITLE+",sal."+TOTAL_AMOUNT+",sal."+PAID_AMOUNT +" as total_paid," +
                "pmt.* from "+CUSTOMERS +" as cs join "+ SALES +" as sal on cs."+CUSTOMER_ID+" = sal."+CUSTOMER_ID+" join "+ PAYMENT +" as pmt on sal."+SALE_ID+"=pmt."+SALE_ID +
                " where pmt."+PAYMENT_DATE+" between ? and ? order by pmt."+PAYMENT_ID+" desc limit "+offset+","+limit, new String[]{start, end});
        System.out.println(">>> data size 11::::" + cursor.getCount());
        return getPaymentList(cursor);
    }

    /**
     * All payments of one customer, filtered on the customer_id kept on the payment row, with no
     * paging.
     */
    public ArrayList<PaymentData> getPaymentList(long customerId) {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("select cs."+CUSTOMER_NAME+",cs."+CUSTOMER_PHONE+",sal."+SALES_TITLE+",sal."+TOTAL_AMOUNT+",sal."+PAID_AMOUNT +" as total_paid," +
                "pmt.* from "+CUSTOMERS +" as cs join "+ SALES +" as sal on cs."+CUSTOMER_ID+" = sal."+CUSTOMER_ID+" join "+ PAYMENT +" as pmt on sal."+SALE_ID+"=pmt."+SALE_ID +
                " where pmt."+CUSTOMER_ID+" = '"+customerId+"' order by "+PAYMENT_ID+" desc", null);
        return getPaymentList(cursor);
    }

    /**
     * One customer's payments whose payment_date lies within start..end.
     */
    public ArrayList<PaymentData> getPaymentList(long customerId, String start, String end) {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("select cs."+CUSTOMER_NAME+",cs."+CUSTOMER_PHONE+",sal."+SALES_TITLE+",sal."+TOTAL_AMOUNT+",sal."+PAID_AMOUNT +" as total_paid," +
                "pmt.* from "+CUSTOMERS +" as cs join "+ SALES +" as sal on cs."+CUSTOMER_ID+" = sal."+CUSTOMER_ID+" join "+ PAYMENT +" as pmt on sal."+SALE_ID+"=pmt."+SALE_ID +
                " where pmt."+CUSTOMER_ID+" = '"+customerId+"' and pmt."+PAYMENT_DATE+" between ? and ? order by pmt."+PAYMENT_ID+" desc", new String[]{start, end});
        return getPaymentList(cursor);
    }

    /**
     * Counts payment rows for the sale by loading them all into a cursor, closed after counting.
     */
    public long getPaymentsCountOfSale(long saleId) {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from "+PAYMENT +" where "+SALE_ID+" = '"+saleId+"'", null);
        long count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Never returns null. When no row matches, the PaymentData comes back with its default fields
     * and no receipts set.
     */
    public PaymentData getPayment(long paymentId) {
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from "+PAYMENT +" where "+PAYMENT_ID+"= '"+paymentId+"'", null);
        PaymentData paymentData = new PaymentData();
        if(cursor.moveToFirst()) {
            paymentData.setSalesId(cursor.getInt(cursor.getColumnIndex(SALE_ID)));
            paymentData.setPaymentDate(cursor.getString(cursor.getColumnIndex(PAYMENT_DATE)));
            paymentData.setCustomerId(cursor.getInt(cursor.getColumnIndex(CUSTOMER_ID)));
            paymentData.setPaymentId(cursor.getInt(cursor.getColumnIndex(PAYMENT_ID)));
            paymentData.setPayment(cursor.getDouble(cursor.getColumnIndex(PAID_AMOUNT)));
            paymentData.setRemark(cursor.getString(cursor.getColumnIndex(REMARKS)));
            String[] str_receipts = (cursor.getString(cursor.getColumnIndex(RECEIPTS_PATHS)).split(","));
            List<String> receipts = new ArrayList<>(Arrays.asList(str_receipts));
            for(int i=receipts.size()-1; i >= 0; i--)
            {
                if(receipts.get(i).length() == 0 || receipts.get(i).equalsIgnoreCase(""))
                    receipts.remove(i);
            }
            // The cast holds because receipts was built as a new ArrayList, not taken from
            // Arrays.asList.
            paymentData.setReceipts((ArrayList<String>) receipts);
        }
        cursor.close();
        return paymentData;
    }

    /**
     * Sums paid_amount stored on the customer's sales rows and returns it under the total_amount
     * alias.
     */
    public double getTotalPaymentOfCustomer(long customerId) {
        SQLiteDatabase database = this.getReadableDatabase();

        String query = "select sum(" + PAID_AMOUNT+") as "+ TOTAL_AMOUNT +" from "+SALES+ " where "+CUSTOMER_ID+ "= '"+customerId+"'";
        Cursor cursor = database.rawQuery(query, null);
        double total_sales = 0;
        if(cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            total_sales = cursor.getDouble(cursor.getColumnIndex(TOTAL_AMOUNT));
        }
        cursor.close();
        return total_sales;
    }

    /**
     * Needs the joined columns of the getPaymentList queries, including the total_paid alias and
     * the customer and sale fields. The sale's total_amount lands in totalAmount, and the
     * payment's own amount lands in payment.
     */
    private ArrayList<PaymentData> getPaymentList(Cursor cursor)
    {
        ArrayList<PaymentData> paymentData = new ArrayList<>();
        if(cursor.moveToFirst())
        {
            do {
                PaymentData obj = new PaymentData();
                obj.setSalesId(cursor.getInt(cursor.getColumnIndex(SALE_ID)));
                obj.setPaymentDate(cursor.getString(cursor.getColumnIndex(PAYMENT_DATE)));
                obj.setCustomerId(cursor.getInt(cursor.getColumnIndex(CUSTOMER_ID)));
                obj.setPaymentId(cursor.getInt(cursor.getColumnIndex(PAYMENT_ID)));
                obj.setPayment(cursor.getDouble(cursor.getColumnIndex(PAID_AMOUNT)));
                obj.setRemark(cursor.getString(cursor.getColumnIndex(REMARKS)));
                obj.setTotalAmount(cursor.getDouble(cursor.getColumnIndex(TOTAL_AMOUNT)));
                obj.setTotalPaidAmount(cursor.getDouble(cursor.getColumnIndex("total_paid")));
                obj.setCustomerName(cursor.getString(cursor.getColumnIndex(CUSTOMER_NAME)));
                obj.setPhoneNumber(cursor.getString(cursor.getColumnIndex(CUSTOMER_PHONE)));
                obj.setSaleTitle(cursor.getString(cursor.getColumnIndex(SALES_TITLE)));
                String[] str_receipts = (cursor.getString(cursor.getColumnIndex(RECEIPTS_PATHS)).split(","));
                List<String> receipts = new ArrayList<>(Arrays.asList(str_receipts));
                for(int i=receipts.size()-1; i >= 0; i--)
                {
                    if(receipts.get(i).length() == 0 || receipts.get(i).equalsIgnoreCase(""))
                        receipts.remove(i);
                }
                // Valid because receipts is an ArrayList built just above.
                obj.setReceipts((ArrayList<String>) receipts);
                System.out.println(">>> data size 22::::" + obj.getCustomerName());
                paymentData.add(obj);
            }while(cursor.moveToNext());
        }
        cursor.close();
        return paymentData;
    }

    /**
     * Each delete method below clears rows from one table only. Removing a customer together with
     * their sales and payments takes three separate calls.
     */
    public void deletePaymentsOfCustomer(long customerId)
    {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.delete(PAYMENT, CUSTOMER_ID+"='"+customerId+"'", null);
    }

    public void deleteSalesOfCustomer(long customerId)
    {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.delete(SALES, CUSTOMER_ID+"='"+customerId+"'", null);
    }

    public void deleteCustomer(long customerId)
    {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.delete(CUSTOMERS, CUSTOMER_ID+"='"+customerId+"'", null);
    }

    public void deletePaymentsOfSales(long saleId)
    {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.delete(PAYMENT, SALE_ID+"='"+saleId+"'", null);
    }

    public void deletePayment(long paymentId)
    {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.delete(PAYMENT, PAYMENT_ID+"='"+paymentId+"'", null);
    }

    /**
     * Removes the sale row only. Its payment rows are removed through deletePaymentsOfSales.
     */
    public void deleteSales(long salesId)
    {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        sqLiteDatabase.execSQL("delete from "+SALES+" where "+SALE_ID+"='"+salesId+"'");
    }

    /**
     * Unpaid sales of the customer, newest first, as a cursor for getSalesList.
     */
    private Cursor getDueSalesCursor(long customer_id)
    {
        SQLiteDatabase database = this.getReadableDatabase();
        return database.rawQuery("select * from "+SALES+" where "+CUSTOMER_ID+ " = "+"'"+customer_id+"' and "+PAID_AMOUNT +" < "+TOTAL_AMOUNT+" order by "+SALE_ID+ " desc", null);
    }

    private Cursor getDueSalesCursor(String start, String end, long customer_id)
    {
        SQLiteDatabase database = this.getReadableDatabase();
        return database.rawQuery("select * from "+SALES+" where "+CUSTOMER_ID+ " = "+"'"+customer_id+"' and "+PAID_AMOUNT +" < "+TOTAL_AMOUNT+" and "+DUE_DATE+" between ? and ? order by "+SALE_ID+ " desc", new String[]{start, end});
    }

    /**
     * All sales of the customer, newest first, as a cursor for getSalesList.
     */
    private Cursor getSalesCursor(long customerId)
    {
        SQLiteDatabase database = this.getReadableDatabase();
        return database.rawQuery("select * from " + SALES +" where "+CUSTOMER_ID +" = '"+customerId+"'  order by "+SALE_ID+" desc", null);
    }

    private Cursor getSalesCursor(String from, String to, long customerId)
    {
        SQLiteDatabase database = this.getReadableDatabase();
        return database.rawQuery("select * from " + SALES +" where "+CUSTOMER_ID +" = '"+customerId+"' and "+SALES_DATE+" between ? and ? order by "+SALE_ID+" desc", new String[]{from, to});
    }

    /**
     * The left outer join keeps customers who have no sales; for them the summed columns are NULL.
     * The sums are computed once per customer in the grouped subquery.
     */
    private Cursor getCustomerCursor()
    {
        SQLiteDatabase database = this.getReadableDatabase();
        return database.rawQuery("select c.*,s.total_amount, s.paid_amount from customers as c left outer join (select customer_id, sum(total_amount) as total_amount, sum(paid_amount) as paid_amount from sales group by customer_id) as s on c.customer_id = s.customer_id order by "+CUSTOMER_ID+" desc", null);
    }
}
