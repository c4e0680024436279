/*
 * Parcelable, so questions can cross screens inside Bundles. The Parcel constructor and
 * writeToParcel have to keep the same five-step order, and CREATOR uses that constructor for each
 * instance and for arrays.
 */
package com.welveria.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One multiple-choice question: four options and the letter of the right one. subject is the id of
 * the subject, mockup or practice it belongs to; subjectType tells which kind.
 */
public class QuestionModel implements Parcelable {
    String subject;
    String subjectType;
    String question;
    /**
     * Nothing here checks that there are four entries; the count comes from whatever data filled
     * the array.
     */
    String[] options;
    String answer;

    protected QuestionModel(Parcel in) {
        subject = in.readString();
        subjectType = in.readString();
        question = in.readString();
        // createStringArray pairs with writeStringArray and restores the array at its written
        // length. A null array comes back as null.
        options = in.createStringArray();
        answer = in.readString();
    }

    public static final Creator<QuestionModel> CREATOR = new Creator<QuestionModel>() {
        @Override
        public QuestionModel createFromParcel(Parcel in) {
            return new QuestionModel(in);
        }

        @Override
        public QuestionModel[] newArray(int size) {
            return new QuestionModel[size];
        }
    };

    public String getSubject() {
        return subject;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public String getQuestion() {
        return question;
    }

    public String[] getOptions() {
        return options;
    }

    public String getAnswer() {
        return answer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subject);
        dest.writeString(subjectType);
        dest.writeString(question);
        // Written in fourth place, between question and answer, to match the read order above.
        dest.writeStringArray(options);
        dest.writeString(answer);
    }
}
