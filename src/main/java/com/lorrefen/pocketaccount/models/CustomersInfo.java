/*
 * Holds one customer's contact details together with the sums for that customer's sales. When the
 * dashboard uses it, it also holds a list of that customer's due sales. The class has no logic of
 * its own, so each value reads back exactly as it was last set. Most fields have both a getter and
 * a setter, but saleTitle and joiningDate can only be set.
 */
package com.lorrefen.pocketaccount.models;

import java.util.ArrayList;

/**
 * One customer row with its summed sale totals; on the dashboard it also carries the customer's
 * due sales.
 */
public class CustomersInfo {
    private long customerId;
    private String customerName;
    private String saleTitle;
    /**
     * totalAmount and totalPaid are stored as given. Nothing here checks them against each other
     * or against the sales in salesDataList.
     */
    private double totalAmount;
    private double totalPaid;
    private String joiningDate;
    private String phoneNumber;
    private String alternatePhoneNumber;
    private String emailId;
    private String address;
    /**
     * salesDataList stays null until it is set. Its getter returns the same list object, so a
     * change made through the getter also changes this customer.
     */
    private ArrayList<SalesData> salesDataList;

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setSaleTitle(String saleTitle) {
        this.saleTitle = saleTitle;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public double getTotalPaid() {
        return totalPaid;
    }

    public void setTotalPaid(double totalPaid) {
        this.totalPaid = totalPaid;
    }

    public void setJoiningDate(String joiningDate) {
        this.joiningDate = joiningDate;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAlternatePhoneNumber() {
        return alternatePhoneNumber;
    }

    public void setAlternatePhoneNumber(String alternatePhoneNumber) {
        this.alternatePhoneNumber = alternatePhoneNumber;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public ArrayList<SalesData> getSalesDataList() {
        return salesDataList;
    }

    public void setSalesDataList(ArrayList<SalesData> salesDataList) {
        this.salesDataList = salesDataList;
    }
}
