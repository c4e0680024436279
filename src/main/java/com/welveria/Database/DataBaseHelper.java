package com.welveria.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welveria.Models.UserModel;

/**
 * Opens a writable database in the constructor, so creating this helper may create or upgrade the
 * schema.
 */
public class DataBaseHelper {

    UserDbHelper mDbHelper;
    SQLiteDatabase db;
    public DataBaseHelper(Context context){
        mDbHelper = new UserDbHelper(context);

        db = mDbHelper.getWritableDatabase();
    }

    /**
     * Inserts one user row and returns the new row id, or -1 on failure as SQLiteDatabase.insert
     * does.
     */
    public long write(UserModel userModel){

// Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("FIRST_NAME", userModel.getFirstName());
        values.put("LAST_NAME", userModel.getLastName());
        values.put("TELEPHONE", userModel.getTelephone());
        values.put("COUNTRY", userModel.getCountry());
        values.put("EMAIL", userModel.getEmail());
        values.put("PRIVACY_PASSWORD", userModel.getPassword());
        values.put("POSTAL_CODE", userModel.getPostalCode());
        values.put("ID", userModel.getIELTS());
        values.put("DATE", userModel.getDate());


// Insert the new row, returning the row ID of the new row
        return db.insert(UserModel.UserEntry.TABLE_NAME, null, values);
    }
}
