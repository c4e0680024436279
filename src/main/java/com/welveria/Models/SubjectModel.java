/*
 * Holds a subject name and its id as a Parcelable, so SubjectsFragment can put a list of them in
 * its argument Bundle and read them back in onCreate.
 */
package com.welveria.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class SubjectModel implements Parcelable {
    String id;
    String subject;

    public SubjectModel() {
    }

    public SubjectModel(String subject, String id) {
        this.subject = subject;
        this.id = id;
    }

    /**
     * Reads subject, then id, mirroring the write order in writeToParcel. A field added to one of
     * these methods must be added to the other at the same position.
     */
    protected SubjectModel(Parcel in) {
        subject = in.readString();
        id = in.readString();
    }

    public static final Creator<SubjectModel> CREATOR = new Creator<SubjectModel>() {
        @Override
        public SubjectModel createFromParcel(Parcel in) {
            return new SubjectModel(in);
        }

        @Override
        public SubjectModel[] newArray(int size) {
            return new SubjectModel[size];
        }
    };

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these two strings are written, so no other field survives a trip through a Parcel.
        dest.writeString(subject);
        dest.writeString(id);

    }
}
