package com.welveria.Models;

/**
 * One test that a user started: subject is the id of the subject, mockup or practice.
 */
public class UserPurchaseModel {
    String id, subject, userId, date;

    public UserPurchaseModel(String id, String subject, String userId, String date) {
        this.id = id;
        this.subject = subject;
        this.userId = userId;
        this.date = date;
    }

    public String getSubject() {
        return subject;
    }
}
