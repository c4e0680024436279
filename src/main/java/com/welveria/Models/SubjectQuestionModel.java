/*
 * Gathers several lists and single records in one object: subjects, questions, practice and mockup
 * lists, unique codes, activations, the user, purchase details, user purchases, and an id and
 * date. No field is initialised here, so each getter returns null until its setter runs. Getters
 * return the stored list object itself, so changing a returned list changes this model too.
 */
package com.welveria.Models;

import java.util.ArrayList;

public class SubjectQuestionModel {
    String id, date;

    public ArrayList<PracticeModel> getPracticeList() {
        return practiceList;
    }

    public void setPracticeList(ArrayList<PracticeModel> practiceList) {
        this.practiceList = practiceList;
    }

    public ArrayList<MockupModel> getMockupList() {
        return mockupList;
    }

    public void setMockupList(ArrayList<MockupModel> mockupList) {
        this.mockupList = mockupList;
    }

    ArrayList<PracticeModel> practiceList;
    ArrayList<MockupModel> mockupList;

    public ArrayList<UniqueCodeModel> getArrayListUniqueCode() {
        return arrayListUniqueCode;
    }

    public void setArrayListUniqueCode(ArrayList<UniqueCodeModel> arrayListUniqueCode) {
        this.arrayListUniqueCode = arrayListUniqueCode;
    }

    ArrayList<UniqueCodeModel> arrayListUniqueCode;

    public ArrayList<UserActivateModal> getUserActivation() {
        return userActivation;
    }

    public void setUserActivation(ArrayList<UserActivateModal> userActivation) {
        this.userActivation = userActivation;
    }

    ArrayList<UserActivateModal> userActivation;

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    UserModel user;
    /**
     * getPurchaseModel and isPurchaseStatus read the same purchaseModel field, and
     * setPurchaseModel and setPurchaseStatus both write it. A change made through either pair is
     * seen by the other.
     */
    public PurchaseModel getPurchaseModel() {
        return purchaseModel;
    }

    public void setPurchaseModel(PurchaseModel purchaseModel) {
        this.purchaseModel = purchaseModel;
    }

    PurchaseModel purchaseModel;

    public ArrayList<UserPurchaseModel> getUserPurchaseList() {
        return userPurchaseList;
    }

    public void setUserPurchaseList(ArrayList<UserPurchaseModel> userPurchaseList) {
        this.userPurchaseList = userPurchaseList;
    }

    ArrayList<UserPurchaseModel> userPurchaseList;

    /**
     * Returns the PurchaseModel object, not a boolean, or null when none has been set.
     */
    public PurchaseModel isPurchaseStatus() {
        return purchaseModel;
    }

    public void setPurchaseStatus(PurchaseModel purchaseModel) {
        this.purchaseModel = purchaseModel;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Like the other lists, questionList is null until setQuestionList is called, so callers must
     * check it before iterating.
     */
    ArrayList<QuestionModel> questionList;


    public ArrayList<QuestionModel> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(ArrayList<QuestionModel> questionList) {
        this.questionList = questionList;
    }
    ArrayList<SubjectModel> subjectList;

    public ArrayList<SubjectModel> getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(ArrayList<SubjectModel> subjectList) {
        this.subjectList = subjectList;
    }
}
