package com.welveria.Models;

/**
 * The user's purchase state as the server reports it: status is "true" for a Play purchase,
 * purchaseStatus for a purchase or an active activation; date is epoch milliseconds as a string.
 */
public class PurchaseModel {
    String status, purchaseStatus, tocken, date;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPurchaseStatus() {
        return purchaseStatus;
    }

    public String getTocken() {
        return tocken;
    }

    public String getDate() {
        return date;
    }
}
