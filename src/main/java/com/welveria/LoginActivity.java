/*
 * Either sends a user who is already logged in straight on to MainActivity, or collects
 * credentials and posts them to the server. RegistrationFragment calls back registerUser or
 * alreadyRegistered, and the login button builds its own JSON. Both paths end in sendUser. On a
 * success status, sendUser writes the returned user to the local database, stores the email and
 * the login flag in shared preferences, and opens MainActivity. Because the flag is stored, the
 * next start skips the forms.
 */
package com.welveria;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.welveria.Database.DataBaseHelper;
import com.welveria.Models.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's start: a logged-in user goes straight on to MainActivity; anyone else registers or
 * logs in against the server.
 */
public class LoginActivity extends AppCompatActivity implements RegistrationFragment.RegistrationInterface {

    /**
     * Holds the email and login flag that sendUser writes and onCreate reads on each start.
     */
    SharedPreferences sharedPreferences;
    EditText emailEditText, passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences(getString(R.string.shared_preference), MODE_PRIVATE);
        // The flag is only set by a successful sendUser answer. Checking it before setContentView
        // means the forms are never inflated, and the return keeps the rest of onCreate from
        // looking up views that were never created.
        if (sharedPreferences.getBoolean(getString(R.string.login_status), false)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        emailEditText = findViewById(R.id.login_email_edit_text);
        passwordEditText = findViewById(R.id.login_password_edit_text);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("email", emailEditText.getText().toString());
                    jsonObject.put("password", passwordEditText.getText().toString());
                    // Both fields are sent exactly as typed, empty strings included, and no check
                    // is made before the request.
                    sendUser("login.jsp", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // This only runs on a first creation. After recreation the fragment manager restores the
        // existing fragment, and a new replace would throw away the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.login_activity_container, new RegistrationFragment()).commit();
        }
    }

    @Override
    public void registerUser(UserModel userModel) {
        try {
            // Gson names the JSON keys after the model's fields, so the server receives keys such
            // as firstName and email. The null id is left out under Gson's default settings.
            sendUser("register.jsp", new JSONObject(new Gson().toJson(userModel)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void alreadyRegistered() {
        // Moves from registration to login by changing visibility only; the registration fragment
        // stays attached behind the form.
        findViewById(R.id.login_activity_container).setVisibility(View.GONE);
        findViewById(R.id.login_form).setVisibility(View.VISIBLE);
    }

    /**
     * Sends a register or log-in call; the server answers with the user, who is then stored and
     * taken on to MainActivity.
     */
    private void sendUser(String page, JSONObject jsonObject) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                getString(R.string.url) + page, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Splits the answer three ways: the success string, the failed string with the
                    // server's own error text, and any other status, which counts as a server
                    // error.
                    if (response.getString("status").equals(getString(R.string.success))) {
                        // The result field holds the user as a JSON string rather than a nested
                        // object, so it is parsed a second time into UserModel.
                        UserModel userModel = new Gson().fromJson(response.getString(getString(R.string.result)), UserModel.class);
                        new DataBaseHelper(LoginActivity.this).write(userModel);
                        // The login flag stored here is the one onCreate checks on the next start
                        // to skip straight to MainActivity.
                        sharedPreferences.edit().putString(getString(R.string.user_email), userModel.getEmail())
                                .putBoolean(getString(R.string.login_status), true).apply();
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();
                    } else if (response.getString("status").equals(getString(R.string.failed))) {
                        Toast.makeText(getApplicationContext(), response.getString("error"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A missing status, result or error key ends up here and is shown as a server
                    // error.
                    Toast.makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for every failure, HTTP error codes and timeouts included, and
                // all of them are shown as a connection problem.
                Toast.makeText(getApplicationContext(), R.string.internet_connection_error, Toast.LENGTH_SHORT).show();
            }
        });
        // The request goes on the shared application queue, and Volley delivers the listeners on
        // the main thread, so they can show toasts and start activities.
        VolleySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }
}
