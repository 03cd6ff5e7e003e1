/*
 * Holds one sale with its customer, its dates, its amounts and its receipt list. The class has
 * only fields and accessors, and every field is a primitive, a String or an ArrayList of String,
 * so the object can be serialized into an Intent extra. customerName has a getter but no setter
 * here.
 */
package com.lorrefen.pocketaccount.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One sale; passed to the edit screen as a Serializable extra, so its ids are long.
 */
public class SalesData implements Serializable {
    private long salesId;
    private long customerId;
    private String customerName;
    private String saleTitle;
    private String saleDate;
    private String dueDate;
    private String remarks;
    /**
     * grandTotal, paidAmount and dueAmount are three independent fields. Nothing here derives the
     * due amount from the other two, so a caller that changes one must set the others itself.
     */
    private double grandTotal;
    private double paidAmount;
    private double dueAmount;
    /**
     * receipts stays null until it is set, and the getter returns the same list rather than a
     * copy.
     */
    private ArrayList<String> receipts;
    /**
     * selected is a plain flag with no effect inside this class.
     */
    private boolean selected;

    public long getSalesId() {
        return salesId;
    }

    public void setSalesId(long salesId) {
        this.salesId = salesId;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getSaleTitle() {
        return saleTitle;
    }

    public void setSaleTitle(String saleTitle) {
        this.saleTitle = saleTitle;
    }

    public String getSaleDate() {
        return saleDate;
    }

    public void setSaleDate(String saleDate) {
        this.saleDate = saleDate;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public double getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(double grandTotal) {
        this.grandTotal = grandTotal;
    }

    public double getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(double paidAmount) {
        this.paidAmount = paidAmount;
    }

    public double getDueAmount() {
        return dueAmount;
    }

    public void setDueAmount(double dueAmount) {
        this.dueAmount = dueAmount;
    }

    public ArrayList<String> getReceipts() {
        return receipts;
    }

    public void setReceipts(ArrayList<String> receipts) {
        this.receipts = receipts;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
