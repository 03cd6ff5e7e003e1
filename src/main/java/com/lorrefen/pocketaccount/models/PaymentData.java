/*
 * Holds one payment together with the totals of the sale it belongs to and the contact details of
 * its customer, so a list row or the edit screen needs no second lookup. The class has only fields
 * and their accessors. Every field is a primitive, a String or an ArrayList of String, so the
 * whole object can be serialized into an Intent extra.
 */
package com.lorrefen.pocketaccount.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One payment with its sale's totals and customer; passed to the edit screen as a Serializable
 * extra, so its ids are long.
 */
public class PaymentData implements Serializable {
    private long paymentId;
    private long salesId;
    private long customerId;
    private String customerName;
    private String phoneNumber;
    private String saleTitle;
    private String paymentDate;
    private double payment;
    private String remark;
    /**
     * totalAmount and totalPaidAmount describe the sale, not this payment. They are stored as
     * given, and nothing here recomputes them when payment changes.
     */
    private double totalAmount;
    private double totalPaidAmount;
    /**
     * receipts is null until it is set. The getter returns the same list object, so a change made
     * through it also changes this payment.
     */
    private ArrayList<String> receipts;
    /**
     * selected is a plain flag with no effect inside this class, and it is serialized along with
     * the other fields.
     */
    private boolean selected;

    public long getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(long paymentId) {
        this.paymentId = paymentId;
    }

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

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSaleTitle() {
        return saleTitle;
    }

    public void setSaleTitle(String saleTitle) {
        this.saleTitle = saleTitle;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public double getPayment() {
        return payment;
    }

    public void setPayment(double payment) {
        this.payment = payment;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public double getTotalPaidAmount() {
        return totalPaidAmount;
    }

    public void setTotalPaidAmount(double totalPaidAmount) {
        this.totalPaidAmount = totalPaidAmount;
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
