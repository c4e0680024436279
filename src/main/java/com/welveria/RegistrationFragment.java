/*
 * Collects a sign-up form and hands it to the host activity as a UserModel through
 * RegistrationInterface. The country spinner is filled from the platform's locales and preselected
 * from the device's default locale. The register button follows the privacy-policy checkbox, and
 * the policy itself opens in a popup WebView. On each press, checkInputFields flags only the first
 * invalid field, and it builds the model only when every check passes.
 */
package com.welveria;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.welveria.Models.UserModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public class RegistrationFragment extends Fragment {

    TextView alreadyRegisteredTextView;
    TextView readPrivacyPolicyTextView;
    EditText firstNameEditText;
    EditText lastNameEditText;
    EditText phoneEditText;
    EditText emailEditText;
    EditText postalCodeEditText;
    EditText passwordEditText;
    EditText repeatPasswordEditText;

    Button registrationButton;

    Spinner countrySpinner;

    RadioGroup ieltsRadioGroup;

    CheckBox privacyPolicyCheckBox;

    /**
     * This is the same list that backs the spinner, so the spinner's selected position indexes it
     * directly.
     */
    ArrayList<String> countryList;

    /**
     * Set in onAttach from the host activity. The click handlers call it without a null check.
     */
    RegistrationInterface mCallback;

    public RegistrationFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View views = inflater.inflate(R.layout.fragment_registration, container, false);

        countrySpinner = views.findViewById(R.id.fragment_registration_country_spinner);

        countryList = getCountryList();

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, countryList);

        countrySpinner.setAdapter(arrayAdapter);

        // The English country name, so it can match entries in countryList.
        String countryName = Locale.getDefault().getDisplayCountry(Locale.ENGLISH);

        if (countryName != null && countryName.length() > 0) {
            // A match depends on the device's country having the same English display name that
            // getCountryList collects.
            countrySpinner.setSelection(countryList.indexOf(countryName));
        } else {
            countrySpinner.setSelection(countryList.indexOf("United Kingdom"));
        }

        firstNameEditText = views.findViewById(R.id.fragment_registration_first_name_edit_text);
        lastNameEditText = views.findViewById(R.id.fragment_registration_last_name_edit_text);
        emailEditText = views.findViewById(R.id.fragment_registration_email_edit_text);
        phoneEditText = views.findViewById(R.id.fragment_registration_phone_edit_text);
        passwordEditText = views.findViewById(R.id.fragment_registration_password_edit_text);
        repeatPasswordEditText = views.findViewById(R.id.fragment_registration_repeat_password_edit_text);
        privacyPolicyCheckBox = views.findViewById(R.id.fragment_registration_privacy_policy_checkbox);
        postalCodeEditText = views.findViewById(R.id.fragment_registration_postal_code_edit_text);
        ieltsRadioGroup = views.findViewById(R.id.fragment_registration_ielts_radio_group);

        registrationButton = views.findViewById(R.id.fragment_registration_register_button);
        alreadyRegisteredTextView = views.findViewById(R.id.fragment_registration_already_registered_text_view);

        privacyPolicyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Keeps the register button enabled only while the policy box is ticked.
                if (privacyPolicyCheckBox.isChecked()) {
                    registrationButton.setEnabled(true);
                } else {
                    registrationButton.setEnabled(false);
                }
            }
        });

        readPrivacyPolicyTextView = views.findViewById(R.id.fragment_registration_read_privacy_policy_textview);
        readPrivacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The popup layout is inflated with no parent because a PopupWindow hosts it. The
                // final true argument makes the popup focusable.
                View popupView = inflater.inflate(R.layout.popup_privacy, null);

                final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                WebView webView = popupView.findViewById(R.id.popup_webview);
                webView.loadUrl(getString(R.string.privacy_policy_url));

                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            }
        });

        alreadyRegisteredTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.alreadyRegistered();
            }
        });

        registrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkInputFields();
            }
        });

        return views;
    }

    private void checkInputFields() {

        // There is no view to read from once it has been destroyed, so nothing is checked then.
        if (getView() != null) {

            boolean isComplete = true;

            String firstName = firstNameEditText.getText().toString();
            String lastName = lastNameEditText.getText().toString();
            String phone = phoneEditText.getText().toString();
            String email = emailEditText.getText().toString();
            String postalCode = postalCodeEditText.getText().toString();

            // The stored IELTS value is the text of the checked radio button, not its id.
            RadioButton ieltsTypeRadioButton = getView().findViewById(ieltsRadioGroup.getCheckedRadioButtonId());
            String ieltsType = ieltsTypeRadioButton.getText().toString();

            String password = passwordEditText.getText().toString();
            String repeatPassword = repeatPasswordEditText.getText().toString();
            // The spinner position maps straight into countryList because both share one order.
            String country = countryList.get(countrySpinner.getSelectedItemPosition());
            boolean isPolicyAccepted = privacyPolicyCheckBox.isChecked();

            // This is an else-if chain, so only the first failing check sets an error per press.
            // For example, an empty last name together with a bad email flags only the last name.
            if (TextUtils.isEmpty(firstName)) {
                isComplete = false;
                firstNameEditText.setError("First name is required!");
            } else if (TextUtils.isEmpty(lastName)) {
                isComplete = false;
                lastNameEditText.setError("Last name is required!");
            } else if (!isValidEmail(email)) {
                isComplete = false;
                emailEditText.setError("Email is not valid!");
            } else if (!isValidMobile(phone)) {
                isComplete = false;
                phoneEditText.setError("Phone number is not valid!");
            } else if (TextUtils.isEmpty(postalCode)) {
                isComplete = false;
                postalCodeEditText.setError("Postal code is required!");
            } else if (TextUtils.isEmpty(password)) {
                isComplete = false;
                passwordEditText.setError("Password is required!");
            } else if (TextUtils.isEmpty(repeatPassword)) {
                isComplete = false;
                repeatPasswordEditText.setError("Password is required!");
            } else if (!password.equals(repeatPassword)) {
                isComplete = false;
                repeatPasswordEditText.setError("Password doesn't match!");
            } else if (!isPolicyAccepted) {
                isComplete = false;
                privacyPolicyCheckBox.setError("Please accept the privacy policy to register");
            }

            // The registration time is stored as epoch milliseconds, turned into a string for
            // UserModel.
            Calendar calendar = Calendar.getInstance();
            long milliDate = calendar.getTimeInMillis();

            if (isComplete) {
                UserModel userModel = new UserModel(firstName, lastName, phone, email, country, ieltsType, password, postalCode, milliDate + "");
                mCallback.registerUser(userModel);
            }
        }
    }

    /**
     * matches() requires the whole string to fit Android's phone-number pattern, not just a part
     * of it.
     */
    private boolean isValidMobile(String number) {
        return Patterns.PHONE.matcher(number)
                .matches();
    }

    /**
     * TextUtils.isEmpty handles null and empty input first, so the matcher only runs on real text.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Builds the country names from every available locale. Language-only locales have an empty
     * display country and are skipped, along with duplicates and "World". The list is sorted
     * case-insensitively for the spinner.
     */
    public ArrayList<String> getCountryList() {
        String country = null;
        Locale[] locales = Locale.getAvailableLocales();
        ArrayList<String> countries = new ArrayList<String>();
        for (Locale locale : locales) {
            country = locale.getDisplayCountry(Locale.ENGLISH);
            if (country.length() > 0 && !countries.contains(country) && !country.equals("World")) {
                countries.add(country);
            }
        }
        Collections.sort(countries, String.CASE_INSENSITIVE_ORDER);
        return countries;
    }

    /**
     * The host activity must implement this to receive a completed registration and the switch to
     * the already-registered screen.
     */
    public interface RegistrationInterface {
        void registerUser(UserModel userModel);

        void alreadyRegistered();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // A failed cast is rethrown with a message naming the host and the required interface.
            mCallback = (RegistrationInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement RegistrationInterface");
        }
    }

}
