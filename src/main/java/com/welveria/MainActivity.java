/*
 * Hosts the app's screens as fragments and keeps the session state they share: the
 * SubjectQuestionModel held in data, the purchase and trial flags, and references to the live
 * fragments and menu items. On a fresh start, onCreate checks the storage permission, which leads
 * to appInit. appInit loads the cached model from an internal file when a question date was saved,
 * then posts to data.jsp through getData, whose reply replaces or merges into data and is written
 * back to the file. checkStatus recomputes purchaseStatus from preferences, the purchase model and
 * the registration date, and runs after every change to data. The fragment callbacks swap screens
 * through startFragment, and the tags they use drive onBackPressed and onResume.
 */
package com.welveria;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.welveria.Models.MockupModel;
import com.welveria.Models.PracticeModel;
import com.welveria.Models.PurchaseModel;
import com.welveria.Models.QuestionModel;
import com.welveria.Models.SubjectModel;
import com.welveria.Models.SubjectQuestionModel;
import com.welveria.Models.UniqueCodeModel;
import com.welveria.Models.UserActivateModal;
import com.welveria.Models.UserModel;
import com.welveria.Models.UserPurchaseModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interface of each hosted fragment and dialog, so those screens call back
 * into this activity rather than into each other.
 */
public class MainActivity extends AppCompatActivity implements SubjectsFragment.OnListFragmentInteractionListener,
        QuestionFragment.OnFragmentInteractionListener, AnswerDialogFragment.AnswerDialogListener,
        ResultFragment.OnFragmentInteractionListener, ActivateDialogFragment.ActivationDialogListener,
        HomeFragment.OnListFragmentInteractionListener, SubjectTypeFragment.OnFragmentInteractionListener {
    /**
     * Request code passed to requestPermissions in the popup's dismiss listener and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_FILE_STORAGE = 1;

    Toolbar mToolbar;
    SubjectsFragment subjectsFragment;
    QuestionFragment questionFragment;
    ResultFragment resultFragment;
    HomeFragment homeFragment;
    FragmentManager fragmentManager;
    /**
     * Assigned in onCreateOptionsMenu, so both stay null until the action bar menu has been
     * created; onResume, checkStatus, startQuestion and retakeExam check for null before touching
     * them.
     */
    MenuItem finishExam, activateCode;
    /**
     * Access flag passed to the fragments. appInit, checkStatus, getData, setPurchaseStatus and
     * removeBillingToken each overwrite it, and checkStatus also sets it to true during the
     * ten-day window after registration.
     */
    boolean purchaseStatus;
    boolean isFreeTrial = false;
    ProgressBar mProgressBar;
    SharedPreferences sharedPreferences;
    BillingHelper billingHelper;
    /**
     * question_file_date keeps the value read in appInit, where "0" means no cached file; getData
     * compares against this value, not against the date it saves afterwards.
     */
    String purchaseToken, question_file_date, subjectType;
    /**
     * Whole server model; writeToFile mirrors it as JSON after each change, and it is null until
     * the cache or a full server reply fills it.
     */
    SubjectQuestionModel data;
    ArrayList<MockupModel> mockupList = new ArrayList<>();
    ArrayList<PracticeModel> practiceList = new ArrayList<>();
    /**
     * True between onResume and onPause; the network callbacks show most toasts only while it is
     * set.
     */
    boolean isApplicationActive;
    /**
     * Holds the questions for the current exam, built by startQuestion(SubjectModel).
     */
    ArrayList<QuestionModel> questionSubjectList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mToolbar = findViewById(R.id.main_activity_toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        mToolbar.setTitle(R.string.registration);
        mProgressBar = findViewById(R.id.toolbar_progress);
        fragmentManager = getSupportFragmentManager();
        subjectType = getString(R.string.subject);
        sharedPreferences = getSharedPreferences(getString(R.string.shared_preference), MODE_PRIVATE);
        // A stored expired flag makes appExpired clear the saved email again and finish the
        // activity.
        boolean isAppExpired = sharedPreferences.getBoolean(getString(R.string.shared_preference_app_expired), false);
        if (isAppExpired) {
            appExpired();
        }
        // Skipped when the activity is recreated with saved state, so initialization and the
        // network load run only on a fresh start while the fragment manager restores the visible
        // screen.
        if (savedInstanceState == null) {
            checkFileStoragePermission();
        }
    }

    public void appInit(){
        // Reads the saved email and billing token, using the shared_preference_empty string as the
        // marker for "not set".
        String emptyString = getString(R.string.shared_preference_empty);
        String userEmail = sharedPreferences.getString(getString(R.string.user_email), emptyString);
        purchaseToken = sharedPreferences.getString(getString(R.string.purchase_token), emptyString);
        // Any saved token other than the empty marker counts as purchased, until the cached model
        // or checkStatus below overrides it.
        if (purchaseToken.equals(emptyString))
            purchaseStatus = false;
        else
            purchaseStatus = true;

        // Defaults to "0" when no question date was ever saved, which means no cached file is
        // expected.
        question_file_date = sharedPreferences.getString(getString(R.string.question_file_date), "0");
        try {
            // Request body for getData, holding the email and the saved question date; getData
            // handles a no_updates error by keeping the stored question lists.
            JSONObject obj = new JSONObject();
            obj.put("email", userEmail);
            obj.put("date", question_file_date);
            // The cache is read only when a date was stored; logout writes "0" back, so an emptied
            // file is not parsed.
            if (!question_file_date.equals("0")) {
                String fileData = readFromFile();
                try{
                    // If the text cannot be parsed, or parsing yields no object, the calls below
                    // throw and control goes to the catch.
                    data = new Gson().fromJson(fileData, SubjectQuestionModel.class);
                    data.getUser();
                    data.getSubjectList();
                    mockupList = data.getMockupList();
                    practiceList = data.getPracticeList();
                    // Parses the same text a second time to get the purchase model; when present,
                    // its status and token replace the values taken from preferences.
                    PurchaseModel purchaseModel = new Gson().fromJson(fileData, SubjectQuestionModel.class).getPurchaseModel();
                    if (purchaseModel != null){
                        boolean purchaseStatus = Boolean.parseBoolean(purchaseModel.getStatus());
                        this.purchaseStatus = purchaseStatus;
                        purchaseToken = purchaseModel.getTocken();
                    }
                    // Status must be settled before the subject type screen is shown, since that
                    // screen's children read purchaseStatus.
                    checkStatus();

                    SubjectTypeFragment subjectTypeFragment = new SubjectTypeFragment();
                    startFragment(subjectTypeFragment, "subjectTypeFragment");
                }
                catch (Exception e){
                    // A cache that cannot be parsed is deleted, and the user is sent back to
                    // LoginActivity while this activity finishes.
                    deleteFile();
                    finish();
                    Intent i = new Intent(this, LoginActivity.class);
                    startActivity(i);
                }
            }

            // Runs whether or not a cache was loaded, so the server reply can refresh or replace
            // data.
            getData(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Recomputes purchaseStatus and does nothing while data is null. When the purchased preference
     * is set, access is granted; otherwise the purchase model's purchaseStatus field, or else its
     * status field, decides. A false result falls back to the registration trial window. A true
     * result instead checks how old the purchase is and expires the app after 60 days.
     */
    public void checkStatus(){
        if (data != null){
            PurchaseModel purchaseModel = data.getPurchaseModel();
            boolean isPurchased = sharedPreferences.getBoolean(getString(R.string.shared_preference_purchased), false);
            if (isPurchased){
                purchaseStatus = true;
                isFreeTrial = false;
            }else {
                if (purchaseModel != null){
                    if (purchaseModel.getPurchaseStatus() != null){
                        purchaseStatus = Boolean.parseBoolean(purchaseModel.getPurchaseStatus());
                    }
                    else
                        purchaseStatus = Boolean.parseBoolean(purchaseModel.getStatus());
                }
            }
            if (!purchaseStatus){
                data.getUserActivation();
                data.getArrayListUniqueCode();
                data.getUserPurchaseList();
                UserModel userModel = data.getUser();
                // Access stays open during the first 10 days after registration
                int userPurchaseSize = 1;
                if (userModel != null) {
                    long unixTime2 = Calendar.getInstance().getTimeInMillis();
                    // The user's date must be epoch milliseconds as a decimal string, or
                    // Long.parseLong throws NumberFormatException.
                    long unixTime1 = Long.parseLong(userModel.getDate());
                    long millisDiff = unixTime2 - unixTime1;
                    // TimeUnit.DAYS.convert truncates: a difference of 9 days and 23 hours gives
                    // 9, which keeps access open, while exactly 10 days gives 10 and ends it.
                    long days = TimeUnit.DAYS.convert(millisDiff, TimeUnit.MILLISECONDS);
                    if (days >= 10){
                        userPurchaseSize = 0;
                    }
                }
                // userPurchaseSize stays 1 when there is no user model, so a missing user also
                // keeps access open; the activate item is hidden while the window lasts.
                if (userPurchaseSize != 0) {
                    purchaseStatus = true;
                    if (activateCode != null){
                        activateCode.setVisible(false);
                    }
                }else {
                    purchaseStatus = false;
                }
                if (isFreeTrial && isPurchased){
                    purchaseStatus = true;
                    isFreeTrial = false;
                }
            }
            else{
                long unixTime2 = Calendar.getInstance().getTimeInMillis();
                // Reads the purchase model's date as epoch milliseconds; this branch expects a
                // purchase model to be present.
                long unixTime1 = Long.parseLong(purchaseModel.getDate());
                long millisDiff = unixTime2 - unixTime1;
                long days = TimeUnit.DAYS.convert(millisDiff, TimeUnit.MILLISECONDS);
                // Uses a strict comparison: 60 days and some hours converts to 60 and passes,
                // while 61 calls appExpired.
                if (days > 60){
                    appExpired();
                }
            }
        }
    }

    /**
     * Back navigation depends on the tag of the first fragment the manager reports, because
     * startFragment replaces screens without adding them to a back stack.
     */
    @Override
    public void onBackPressed() {
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && fragments.size() > 0){
            Fragment fragment = fragmentManager.getFragments().get(0);
            if (fragment != null){
                String tag = fragment.getTag();
                // On the subject type screen, default back handling runs, which finishes the
                // activity since there is no back stack.
                if (tag.equals("subjectTypeFragment")){
                    super.onBackPressed();
                }
                else if (tag.equals("homeFragment")){
                    // The home and subject list screens both return to a new subject type screen
                    // instead of leaving.
                    startFragment(new SubjectTypeFragment(), "subjectTypeFragment");
                }else if (tag.equals("subjectsFragment")){
                    startFragment(new SubjectTypeFragment(), "subjectTypeFragment");
                }else if (tag.equals("resultFragment") || tag.equals("questionFragment")){
                    // During an exam or on its result, back does not navigate and only shows the
                    // finish item; any other tag makes back do nothing.
                    finishExam.setVisible(true);
                }
            }
            else
                super.onBackPressed();
        }

        else
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isApplicationActive = true;
        // After the menu exists, resyncs the finish item's visibility with the top fragment, since
        // it may have changed while the activity was paused.
        if (finishExam != null){
            fragmentManager = getSupportFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments.size() > 0){
                Fragment fragment = fragments.get(0);
                if (fragment != null){
                    String tag = fragment.getTag();
                    if (tag.equals("subjectsFragment")){
                        finishExam.setVisible(false);
                    }else if (tag.equals("resultFragment") || tag.equals("questionFragment")){
                        finishExam.setVisible(true);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isApplicationActive = false;
    }

    /**
     * Persists the expired flag first, so the next onCreate runs this again, then blanks the saved
     * email, shows a toast and closes the activity.
     */
    public void appExpired(){
        sharedPreferences.edit().putBoolean(getString(R.string.shared_preference_app_expired), true).apply();

        String emptyString = getString(R.string.shared_preference_empty);
        String userEmail = sharedPreferences.getString(getString(R.string.user_email), emptyString);
        if (!userEmail.equals(emptyString)){
            sharedPreferences.edit().putString(getString(R.string.user_email), emptyString).apply();
        }
        Toast.makeText(this, getString(R.string.app_expired), Toast.LENGTH_LONG).show();
        finish();

    }

    /**
     * Pushes the new status into the home and subject list fragments and clears the trial flag.
     * retakeExam then returns to the subject type screen and runs checkStatus, which may overwrite
     * the value set here when data is loaded.
     */
    public void setPurchaseStatus(boolean purchaseStatus) {
        this.purchaseStatus = purchaseStatus;
        isFreeTrial = false;
        if (homeFragment != null){
            homeFragment.setArgPurchaseStatus(purchaseStatus, isFreeTrial);
            if (homeFragment.isVisible())
                homeFragment.updateData(1, data.getMockupList(), data.getPracticeList(), purchaseStatus, false, subjectType);
        }
        if (subjectsFragment != null)
            subjectsFragment.setArgPurchaseStatus(purchaseStatus);
        retakeExam();
    }

    /*Write external file permission code starts*/
    public void checkFileStoragePermission(){
        // Starts the app directly when write access is already granted; otherwise the explanation
        // popup runs first, and its dismissal asks for the permission.
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED){
            showPermissionPopup(getString(R.string.allow_write_permission));

        }else {
            appInit();
        }
    }

    /**
     * A grant runs appInit; a denial shows the popup again, which asks again on dismiss, so the
     * cycle repeats until access is granted. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case REQUEST_PERMISSION_FILE_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    appInit();
                }else {
                    showPermissionPopup(getString(R.string.write_permission_required));
                }
                break;
        }
    }

    /**
     * Builds a focusable popup with the given message; a button click or an outside touch
     * dismisses it, and either one leads to the permission request.
     */
    public void showPermissionPopup(final String message){
        LayoutInflater layoutInflater
                = getLayoutInflater();
        View popupView = layoutInflater.inflate(R.layout.popup_permission, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                true);

        TextView permission_text = popupView.findViewById(R.id.popup_permission_textview);
        permission_text.setText(message);
        Button closeButton = popupView.findViewById(R.id.popup_permission_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Dismissing the popup asks for the permission
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION_FILE_STORAGE);
            }
        });
        // The popup is posted to this thread's looper and shown 400 ms later, centered on the
        // window's decor view.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        }, 400L);
    }
    /*Write external file permission code ends*/

    /*Get set data from internal file starts*/
    public void writeToFile(String data){
        // Overwrites the private cache file with the string's bytes in the default charset;
        // failures are only printed, so callers carry on as if the write succeeded.
        String questionFileName = getString(R.string.question_file_name);
        try {
            FileOutputStream fos = openFileOutput(questionFileName, Context.MODE_PRIVATE);
            fos.write(data.getBytes());
            fos.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the file content by appending '\n' after every line, including the last, so text
     * "{...}" on one line comes back as "{...}\n". If the file does not exist, the result is an
     * empty string.
     */
    public String readFromFile(){
        String questionFileName = getString(R.string.question_file_name);
        File directory = getApplicationContext().getFilesDir();
        File file = new File(directory, questionFileName);
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        }
        catch (IOException e) {
            // A missing or unreadable file yields what was read so far
        }

        return text.toString();
    }

    /**
     * No-argument overload, separate from Context.deleteFile(String); it ignores the boolean
     * result of File.delete, and exceptions are only printed.
     */
    public void deleteFile(){
        try {
            String questionFileName= getString(R.string.question_file_name);
            File directory = getApplicationContext().getFilesDir();
            File file = new File(directory, questionFileName);
            file.delete();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /*Get set data from internal file ends*/

    /*Network Requests Starts*/
    public void addUserPurchase(UserPurchaseModel userPurchaseModel){
        // Expects data to be non-null. Appends the record, creating the list when there is none,
        // saves the whole model, rechecks status and then reports the purchase to the server.
        ArrayList<UserPurchaseModel> userPurchaseModels;
        if (data.getUserPurchaseList() == null){
            userPurchaseModels = new ArrayList<>();
            userPurchaseModels.add(userPurchaseModel);
            data.setUserPurchaseList(userPurchaseModels);
        }
        else{
            data.getUserPurchaseList().add(userPurchaseModel);
        }
        String storeData = new Gson().toJson(data);
        writeToFile(storeData);
        checkStatus();
        try {
            JSONObject jsonObject = new JSONObject();
            String emptyString = getString(R.string.shared_preference_empty);
            String userEmail = sharedPreferences.getString(getString(R.string.user_email), emptyString);
            jsonObject.put("email", userEmail);
            // The server receives the user's email, the record's subject and this app's package
            // name.
            jsonObject.put("purchaseSubject", userPurchaseModel.getSubject());
            jsonObject.put("purchaseProduct", getPackageName());
            updatePurchaseDetails(jsonObject);
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Posts to purchaseUpdate.jsp under the url resource. Volley delivers both callbacks on the
     * main thread, so the toasts below may touch the UI directly.
     */
    public void updatePurchaseDetails(JSONObject jsonObject){
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                getString(R.string.url) + "purchaseUpdate.jsp", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("CBT response", "" + response);
                    // A success reply changes nothing here, because the local file was already
                    // updated by addUserPurchase before the request.
                    if(response.getString("status").equals(getString(R.string.success))){
                        if (getApplicationContext() != null){
                        }
                    }
                    else if(response.getString("status").equals(getApplicationContext().getResources().getString(R.string.failed))){
                        if(isApplicationActive)
                            Toast.makeText(getApplicationContext(), response.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                    else{
                        if (isApplicationActive)
                            Toast.makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    if(isApplicationActive)
                        Toast.makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isApplicationActive)
                    Toast.makeText(getApplicationContext(), "Can't connect to internet, Loading previous data",
                            Toast.LENGTH_SHORT).show();
            }
        });
        VolleySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Shows the toolbar progress bar until a reply or an error arrives. On success it rebuilds
     * data from the result string, keeping the cached question lists when the server says
     * no_updates. It then saves the merged model to the cache file.
     */
    public void getData(JSONObject obj){
        mProgressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                getString(R.string.url) + "data.jsp", obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgressBar.setVisibility(View.GONE);
                try {
                    Log.d("CBT response", "status: " + response.optString("status"));
                    if(response.getString("status").equals(getString(R.string.success))){
                        PurchaseModel purchaseModel = null;
                        // getString throws JSONException when result or error is missing, which
                        // leads to the generic server error toast.
                        String responseString = response.getString(getString(R.string.result));
                        String error = response.getString(getString(R.string.error));
                        purchaseModel = new Gson().fromJson(responseString, SubjectQuestionModel.class).getPurchaseModel();
                        if (purchaseModel != null) {
                            boolean purchaseStatus = Boolean.parseBoolean(purchaseModel.getStatus());
                            MainActivity.this.purchaseStatus = purchaseStatus;
                            purchaseToken = purchaseModel.getTocken();
                        }
                        // Only a visible subject list gets the status from the reply; the home
                        // screen is refreshed further down.
                        if (subjectsFragment != null && subjectsFragment.isVisible())
                            subjectsFragment.setArgPurchaseStatus(purchaseStatus);
                        SubjectQuestionModel responseData = new Gson().fromJson(responseString, SubjectQuestionModel.class);
                        // When no_updates arrives with no cached model, the reply is dropped: data
                        // stays null and nothing is written.
                        if (error.equals(getString(R.string.no_updates))){
                            // Keep the stored question data, take the rest from the response
                            if (data != null){
                                responseData.setSubjectList(data.getSubjectList());
                                responseData.setQuestionList(data.getQuestionList());
                                responseData.setMockupList(data.getMockupList());
                                responseData.setPracticeList(data.getPracticeList());
                                data = responseData;
                                checkStatus();
                                if (homeFragment != null) {
                                    homeFragment.updateData(1, data.getMockupList(), data.getPracticeList(), purchaseStatus, isFreeTrial, subjectType);
                                }
                            }
                        }
                        else{
                            data = responseData;
                            String questionFileDate = data.getDate();
                            if (sharedPreferences == null)
                                sharedPreferences = getSharedPreferences(getString(R.string.shared_preference), MODE_PRIVATE);
                            // Saving the new date lets the next appInit read the cache file
                            // written below.
                            sharedPreferences.edit().putString(getString(R.string.question_file_date), questionFileDate).apply();
                            data.getSubjectList();
                            mockupList = data.getMockupList();
                            practiceList = data.getPracticeList();
                            checkStatus();
                            // On a first load, where no date was saved at startup, the subject
                            // type screen is shown here; otherwise only a visible home screen gets
                            // the new lists.
                            if (question_file_date.equals("0")) {
                                SubjectTypeFragment subjectTypeFragment = new SubjectTypeFragment();
                                startFragment(subjectTypeFragment, "subjectTypeFragment");
                            } else {
                                if (homeFragment != null){
                                    if (homeFragment != null && homeFragment.isVisible())
                                        homeFragment.updateData(1, mockupList, practiceList, purchaseStatus, isFreeTrial, subjectType);
                                }
                            }
                        }

                        if (data != null){
                            String storeData = new Gson().toJson(data);

                            //Storing in the internal file
                            writeToFile(storeData);
                        }
                    }
                    else if(response.getString("status").equals(getApplicationContext().getResources().getString(R.string.failed))){
                        if(isApplicationActive)
                            Toast.makeText(getApplicationContext(), response.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                    else{
                        if (isApplicationActive)
                            Toast.makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    if (isApplicationActive)
                        Toast.makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressBar.setVisibility(View.GONE);
                // Unlike the other failure paths, this toast shows even when the activity is
                // paused.
                Toast.makeText(getApplicationContext(), R.string.internet_connection_error, Toast.LENGTH_SHORT).show();
            }
        });
        VolleySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    /*Network Requests Ends*/

    /*Questions starts*/
    @Override
    public void startQuestion(SubjectModel subjectModel) {
        // Collects questions whose subject equals either the model's subject or its id, walking
        // the list backwards. Example: stored subjects [A, B, A] and subject A give indexes 2 then
        // 0, so the exam uses reverse stored order. An empty match shows a toast and leaves the
        // screen as it is.
        if (data != null) {
            ArrayList<QuestionModel> questionList = data.getQuestionList();
            questionSubjectList = new ArrayList<>();
            for (int i=questionList.size()-1; i>=0; i--) {
                if (questionList.get(i).getSubject().equals(subjectModel.getSubject()) || questionList.get(i).getSubject().equals(subjectModel.getId()))
                    questionSubjectList.add(questionList.get(i));
            }
            if (questionSubjectList != null && subjectModel != null && questionSubjectList.size() != 0) {
                long unixTime = Calendar.getInstance().getTimeInMillis();
                // Every exam start records a purchase entry with "-1" placeholders and the current
                // epoch milliseconds. This also saves the file, rechecks status and posts to
                // purchaseUpdate.jsp.
                addUserPurchase(new UserPurchaseModel("-1", subjectModel.getId(), "-1", ""+unixTime));
                questionFragment = QuestionFragment.newInstance(subjectModel, questionSubjectList);
                if (finishExam != null)
                    finishExam.setVisible(true);
                startFragment(questionFragment, "questionFragment");
            }
            else{
                if (isApplicationActive)
                    Toast.makeText(getApplicationContext(), "No question added for this subject", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void startQuestion(MockupModel mockupModel) {
        // The subject_type id opens the subject list, using only the purchase model's status field
        // and not purchaseStatus.
        if (mockupModel.getId() != null && mockupModel.getId().equals(getString(R.string.subject_type))){
            if (data != null) {
                subjectsFragment = SubjectsFragment.newInstance(1, data.getSubjectList(), data.getPurchaseModel() != null && Boolean.parseBoolean(data.getPurchaseModel().getStatus()));
                startFragment(subjectsFragment, "subjectsFragment");
            }
        }
        else {
            // Other ids become a SubjectModel whose subject is the mockup's id and whose id is one
            // of two type strings. The filter in the other overload then takes questions tagged
            // with either value.
            if (mockupModel.getId() != null && mockupModel.getId().equals(getString(R.string.practice_type))) {
                SubjectModel subjectModel = new SubjectModel();
                subjectModel.setId(getString(R.string.mockup_type));
                subjectModel.setSubject(mockupModel.getId());
                startQuestion(subjectModel);
            } else {
                SubjectModel subjectModel = new SubjectModel();
                subjectModel.setId(getString(R.string.practice_type));
                subjectModel.setSubject(mockupModel.getId());
                startQuestion(subjectModel);
            }
        }
    }

    /**
     * Each call builds a new billing helper through showBillingScreen.
     */
    @Override
    public void startPurchase(){
        showBillingScreen();
    }

    /**
     * Replaces the question screen with the result, so onBackPressed and onResume now see the
     * resultFragment tag.
     */
    @Override
    public void testCompleted(String mark) {
        resultFragment = ResultFragment.newInstance(mark);
        startFragment(resultFragment, "resultFragment");
    }

    /**
     * Keeps references to the finish and activate items for later visibility changes. The activate
     * item is hidden only if access was already granted when the menu was built.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        finishExam = menu.findItem(R.id.finish_exam);
        activateCode = menu.findItem(R.id.activate);
        if (purchaseStatus){
            activateCode.setVisible(false);
        }
        return true;
    }

    /**
     * Returns false for every item, including the ones handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.finish_exam:
                retakeExam();
                break;
            case R.id.remove_billing:
                removeBillingToken();
                break;
            case R.id.logout:
                // Logout resets every session key, empties the cache file and clears the token
                // before opening LoginActivity. With the date reset to "0", the next appInit skips
                // the emptied file.
                if (sharedPreferences == null)
                    sharedPreferences = getSharedPreferences(getString(R.string.shared_preference), MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(getString(R.string.user_email), getString(R.string.shared_preference_empty));
                editor.putBoolean(getString(R.string.login_status), false);
                editor.putString(getString(R.string.question_file_date), "0");
                editor.putBoolean(getString(R.string.shared_preference_purchased), false);
                editor.putString(getString(R.string.purchase_token), getString(R.string.shared_preference_empty)).apply();
                writeToFile("");
                editor.apply();
                removeBillingToken();
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.activate:
                activate();
                break;
            default:
        }

        return false;
    }
    /*Questions ends*/

    /*Remove billing token and showing billing screen starts*/
    private void activate() {
        // The code entered in the dialog comes back through onDialogPositiveClick(DialogFragment,
        // String).
        DialogFragment dialog = new ActivateDialogFragment();
        dialog.show(getSupportFragmentManager(), "ActivateDialogFragment");

    }

    /**
     * Creates a new BillingHelper for each request and starts its billing flow at once.
     */
    public void showBillingScreen(){
        billingHelper = new BillingHelper(this, getApplicationContext());
        billingHelper.androidBilling();
    }

    /**
     * Requires data and its purchase model to be non-null. Only the model's status field and the
     * file change here; purchaseStatus is left as it is until checkStatus or getData reads the
     * model.
     */
    public void updateBilling(){
        data.getPurchaseModel().setStatus("true");
        String purchaseData = new Gson().toJson(data);
        writeToFile(purchaseData);
    }

    /**
     * Blanks the stored token and drops access, then tells the subject list and a visible home
     * screen; the cache file is not touched.
     */
    public void removeBillingToken(){
        sharedPreferences.edit().putString(getString(R.string.purchase_token), getString(R.string.shared_preference_empty)).apply();
        purchaseStatus = false;
        if (subjectsFragment != null)
            subjectsFragment.setArgPurchaseStatus(purchaseStatus);
        if (homeFragment != null && homeFragment.isVisible())
            homeFragment.setArgPurchaseStatus(purchaseStatus, isFreeTrial);
    }
    /*Remove billing token and showing billing screen ends*/

    /*Callback starts*/
    @Override
    public void questionNotFound() {
        // Falls back to the subject list with the current purchaseStatus; data must be non-null
        // here.
        subjectsFragment = SubjectsFragment.newInstance(1, data.getSubjectList(), purchaseStatus);
        startFragment(subjectsFragment, "subjectsFragment");
    }

    @Override
    public void showAnswerDialog(String title, String message){
        showDialog(title, message);
    }

    /**
     * Passes the title and message to a new AnswerDialogFragment as arguments under the keys
     * "title" and "message".
     */
    public void showDialog(String title, String message) {
        DialogFragment dialog = new AnswerDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("message", message);
        dialog.setArguments(arguments);
        dialog.show(getSupportFragmentManager(), "AnswerDialogFragment");
    }

    /**
     * Confirming the answer dialog makes the current question fragment check its answer; nothing
     * happens when no exam was started.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        if (questionFragment != null)
            questionFragment.checkAnswer();
    }

    /**
     * Cancelling the answer dialog needs no action.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    /**
     * Closes the activity rather than returning to another screen.
     */
    @Override
    public void finishExam(){
        finish();
    }

    /**
     * Hides the finish item, then, when data is loaded, recomputes status and refreshes the lists.
     * A purchased preference overrides the result before the screen returns to subject type
     * selection. With no data, only the menu item changes.
     */
    @Override
    public void retakeExam(){
        if (finishExam != null)
            finishExam.setVisible(false);
        if (data != null) {
            checkStatus();
            mockupList = data.getMockupList();
            practiceList = data.getPracticeList();
            boolean isPurchased = sharedPreferences.getBoolean(getString(R.string.shared_preference_purchased), false);
            if (isPurchased){
                purchaseStatus = true;
                isFreeTrial = false;
            }
            SubjectTypeFragment subjectTypeFragment = new SubjectTypeFragment();
            startFragment(subjectTypeFragment, "subjectTypeFragment");
        }
    }

    /**
     * Replaces the container's content without a back stack and skips a fragment instance that is
     * already added. commit() throws IllegalStateException once the activity has saved its state,
     * and the catch then recreates the activity.
     */
    public void startFragment(Fragment fragment, String tag) {
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();
        if (!fragment.isAdded()) {
            try {
                fragmentManager.beginTransaction().replace(R.id.main_activity_container, fragment, tag).commit();
            }
            catch (Exception e){
                e.printStackTrace();
                recreate();
            }
        }
    }
    /*Callback ends*/

    /*Activation Callback starts*/
    @Override
    public void onDialogPositiveClick(DialogFragment dialog, String uniqueCode) {
        // Sends the entered code with the saved email; with no saved email, the empty marker
        // string goes to the server instead.
        String emptyString = getString(R.string.shared_preference_empty);
        if (sharedPreferences == null)
            sharedPreferences = getSharedPreferences(getString(R.string.shared_preference), MODE_PRIVATE);
        String userEmail = sharedPreferences.getString(getString(R.string.user_email), emptyString);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", userEmail);
            jsonObject.put("uniqueCode", uniqueCode);
            checkActivation(jsonObject);
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Cancelling activation sends nothing.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog, String uniqueCode){

    }

    /**
     * Posts the code to activateUniqueCode.jsp. On success the returned code is appended to the
     * model's code list, which is created when missing. An activation record is added only when an
     * activation list already exists. Status is then rechecked and the file saved.
     */
    private void checkActivation(JSONObject jsonObject){
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                getString(R.string.url) + "activateUniqueCode.jsp", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equals(getString(R.string.success))){
                        String responseString = response.getString(getString(R.string.result));
                        UniqueCodeModel uniqueCodeModel = new Gson().fromJson(responseString, UniqueCodeModel.class);

                        if (data != null){
                            ArrayList<UniqueCodeModel> arrayList = data.getArrayListUniqueCode();
                            String userModelId = "";
                            if (data.getUser() != null)
                                userModelId = data.getUser().getId();
                            if (uniqueCodeModel != null) {
                                // The activation record stores the current epoch milliseconds, the
                                // code's agent and id, and the user id, which is "" when no user
                                // model is present.
                                long unixTime = Calendar.getInstance().getTimeInMillis();
                                UserActivateModal userActivateModal = new UserActivateModal("-1",
                                        "" + unixTime, uniqueCodeModel.getAgentId(), uniqueCodeModel.getId(), userModelId);
                                if (data.getUserActivation() != null)
                                    data.getUserActivation().add(userActivateModal);
                            }

                            if (arrayList == null)
                                arrayList = new ArrayList<>();
                            arrayList.add(uniqueCodeModel);
                            data.setArrayListUniqueCode(arrayList);
                            checkStatus();
                            writeToFile(new Gson().toJson(data));
                        }

                        // The success toast shows even when data is null and nothing was stored.
                        if (isApplicationActive)
                            Toast.makeText(getApplicationContext(), R.string.activation_success, Toast.LENGTH_SHORT).show();
                    }
                    else if (response.getString("status").equals(getApplicationContext().getResources().getString(R.string.failed))){
                        if (isApplicationActive)
                            Toast.makeText(getApplicationContext(), response.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                    else{
                        if (isApplicationActive)
                            Toast.makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e){
                    if (isApplicationActive)
                        Toast.makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors during activation are ignored, so the user gets no message.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        VolleySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }
    /*Activation Callback ends*/

    @Override
    public void setSubjectType(String subjectType) {
        // Saves the chosen type for later home refreshes. The subject string opens the subject
        // list and needs data to be non-null; any other value opens the home screen with the
        // current lists and flags.
        this.subjectType = subjectType;
        if (subjectType.equals(getString(R.string.subject))){
            subjectsFragment = SubjectsFragment.newInstance(1, data.getSubjectList(), data.getPurchaseModel() != null && Boolean.parseBoolean(data.getPurchaseModel().getStatus()));
            startFragment(subjectsFragment, "subjectsFragment");
        }
        else{
            homeFragment = HomeFragment.newInstance(1, mockupList, practiceList, purchaseStatus, isFreeTrial, subjectType);
            startFragment(homeFragment, "homeFragment");
        }
    }

    /**
     * Required by the Activity API; pointer capture changes are ignored.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
