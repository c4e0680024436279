/*
 * Holds one mockup's text, id and date, and sorts by the mockup text. It travels between Android
 * components as a Parcelable, and the parcel constructor reads the fields in the same order that
 * writeToParcel writes them.
 */
package com.welveria.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class MockupModel  implements Parcelable, Comparable<MockupModel>{
    String id;
    String mockup;
    String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public MockupModel() {
    }

    public MockupModel(String mockup, String id) {
        this.mockup = mockup;
        this.id = id;
    }

    public String getMockup() {
        return mockup;
    }

    public void setMockup(String mockup) {
        this.mockup = mockup;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Reads mockup, then id, then date. This order must match writeToParcel, or the values land in
     * the wrong fields.
     */
    protected MockupModel(Parcel in) {
        mockup = in.readString();
        id = in.readString();
        date = in.readString();
    }

    public static final Creator<MockupModel> CREATOR = new Creator<MockupModel>() {
        @Override
        public MockupModel createFromParcel(Parcel in) {
            return new MockupModel(in);
        }

        @Override
        public MockupModel[] newArray(int size) {
            return new MockupModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mockup);
        dest.writeString(id);
        dest.writeString(date);
    }

    /**
     * Orders alphabetically by mockup text with the case-sensitive String.compareTo. A null mockup
     * on either object throws NullPointerException.
     */
    @Override
    public int compareTo(MockupModel mockupModel) {
        return mockup.compareTo(mockupModel.mockup);
    }
}
