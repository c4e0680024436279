/*
 * A user record that crosses three boundaries. Gson turns it into the register request and parses
 * the server's answer back into it. DataBaseHelper stores it in the table named by UserEntry,
 * which UserDbHelper creates.
 */
package com.welveria.Models;

import android.provider.BaseColumns;

/**
 * A registered user; date is the registration time in epoch milliseconds as a string.
 */
public class UserModel {
    /**
     * The constructor leaves id null; it gets a value when Gson parses the server's answer.
     */
    String id, firstName, lastName, telephone, email, country, ielts, password, postalCode, date;

    /**
     * Every value is kept as given, including the plain password, and Gson sends each non-null
     * field in the register request.
     */
    public UserModel(String firstName, String lastName, String telephone, String email, String country,
                     String ielts, String password, String postalCode, String date) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.telephone = telephone;
        this.email = email;
        this.country = country;
        this.ielts = ielts;
        this.password = password;
        this.postalCode = postalCode;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getEmail() {
        return email;
    }

    public String getCountry() {
        return country;
    }

    public String getIELTS() {
        return ielts;
    }

    public String getPassword() {
        return password;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getDate() {
        return date;
    }

    /**
     * The local table that DataBaseHelper writes users into.
     */
    public static class UserEntry implements BaseColumns {
        /**
         * UserDbHelper uses this name in both its create and drop statements. The _ID column comes
         * from BaseColumns.
         */
        public static final String TABLE_NAME = "USER";
    }
}
