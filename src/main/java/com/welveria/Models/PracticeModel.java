/*
 * Holds one practice entry, an id and its text, so that it can travel inside Bundles. CREATOR
 * rebuilds instances through the Parcel constructor. That constructor reads the two strings in the
 * same order writeToParcel writes them.
 */
package com.welveria.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable so lists can pass through Bundles.
 */
public class PracticeModel implements Parcelable {
    String id;
    String practice;

    /**
     * Reads id first and then practice. Reordering either this or writeToParcel would quietly swap
     * the two values.
     */
    protected PracticeModel(Parcel in) {
        id = in.readString();
        practice = in.readString();
    }

    public static final Creator<PracticeModel> CREATOR = new Creator<PracticeModel>() {
        @Override
        public PracticeModel createFromParcel(Parcel in) {
            return new PracticeModel(in);
        }

        @Override
        public PracticeModel[] newArray(int size) {
            return new PracticeModel[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getPractice() {
        return practice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(practice);
    }
}
