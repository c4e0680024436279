/*
 * Creates and versions the local SQLite file that holds the user table. The constructor fixes the
 * file name and schema version. onCreate builds one table with an integer primary key and text
 * columns for the profile fields.
 */
package com.welveria.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welveria.Models.UserModel;

/**
 * The local database with the user table that DataBaseHelper.write fills.
 */
public class UserDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "User.db";
    private static final int DATABASE_VERSION = 1;

    public UserDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + UserModel.UserEntry.TABLE_NAME + " ("
                + UserModel.UserEntry._ID + " INTEGER PRIMARY KEY, FIRST_NAME TEXT, LAST_NAME TEXT, TELEPHONE TEXT,"
                + " COUNTRY TEXT, EMAIL TEXT, PRIVACY_PASSWORD TEXT, POSTAL_CODE TEXT, ID TEXT, DATE TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table with all its rows and then rebuilds it empty, so
        // stored users do not survive an upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + UserModel.UserEntry.TABLE_NAME);
        onCreate(db);
    }
}
