/*
 * Runs the one-time-code step of login. It shows the number passed in by the previous screen, asks
 * for SMS-reading permission, and compares an entered code against an expected one. The expected
 * code first comes from the launching intent's "code" extra and is replaced when a resend request
 * succeeds. A code arrives either typed and submitted through onSubmitClicked, or in a local
 * broadcast with action "otp" that otpReceiver handles while the activity is resumed; both paths
 * run the same comparison. A match stores the login flag and routes by stored student count, while
 * a mismatch clears the flag and shows the input again.
 */
package com.evdarel.LoginScreen;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import com.crashlytics.android.Crashlytics;
import com.triz.vidhyadeepcampus.R;
import com.evdarel.AppConstants;
import com.evdarel.HomeScreenActivity;
import com.evdarel.MultipleScreen.MultiStudentActivity;
import com.evdarel.ProgressDialogHelper;
import com.evdarel.storage.StudentDataStore;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerificationActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Code the user must match. displayNumber sets it from the intent, and a successful resend
     * replaces it with the last returned record's code.
     */
    String expectedOtp;
    EditText otpInput;
    StudentDataStore prefs;
    ProgressDialogHelper loadingDialog;
    TelephonyManager telephonyManager;
    String verificationCode;
    /**
     * Text view used as the resend button; onCreate wires its click to resendOtp, and
     * enableResendButton and setInputContainerVisible toggle its clickability.
     */
    TextView resendTimer;

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts sent while the activity is
     * paused are not received.
     */
    private BroadcastReceiver otpReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The action is compared case-insensitively; the filter registered in onResume already
            // restricts delivery to "otp".
            if (intent.getAction().equalsIgnoreCase("otp")) {
                String mes = intent.getStringExtra("message");
                // Messages without the substring "SCET" are ignored and leave the input untouched.
                if (mes.contains("SCET")) {
                    // Keep only the digits of the message as the code
                    String numOnly = mes.replaceAll("[^0-9]", "");
                    // For example, "SCET code 48 21" puts "4821" into the field.
                    otpInput.setText(numOnly);

                    final String codeInput = otpInput.getText().toString();
                    // A message with no digits leaves the field empty, and nothing further
                    // happens.
                    if ( !codeInput.isEmpty() ) {
                        hideKeyboard();
                        showProgress();
                        TextView textView = findViewById(R.id.textView);
                        textView.setText("Verification in progress");
                        setInputContainerVisible(false);
                        // If expectedOtp is null, equals returns false and the failure branch
                        // runs.
                        if (codeInput.equals(expectedOtp)) {
                            Toast.makeText(VerificationActivity.this, "Done", Toast.LENGTH_SHORT).show();

                            hideKeyboard();
                            showStatus(R.string.verified);
                            showCheckmark();
                            prefs.putValue("USER_LOGIN_STATUS", "YES");

                            // The flag was just written, so the else branch runs only if the store
                            // does not read "YES" back.
                            if(prefs.getValue("USER_LOGIN_STATUS").equals("YES"))
                            {
                                // A count of "-" is treated as no student data; the login flag is
                                // cleared and the user is sent back to login.
                                if(!prefs.getValue("NO_OF_STUDENT").equals("-")){
                                    // The count comes from the resend response's array length. For
                                    // example, 3 opens the student chooser, while 1 or 0 selects
                                    // index "0" and opens the home screen.
                                    if( Integer.parseInt(prefs.getValue("NO_OF_STUDENT")) > 1 ){
                                        Intent intent2 = new Intent(VerificationActivity.this, MultiStudentActivity.class );
                                        startActivity(intent2);
                                    } else {
                                        prefs.putValue("CURRENT_STUDENT_SELECTED", "0");
                                        Intent intent2 = new Intent(VerificationActivity.this, HomeScreenActivity.class );
                                        intent2.putExtra("openWindow", "");
                                        startActivity(intent2);
                                    }
                                    Toast.makeText(VerificationActivity.this, "Login Successful", Toast.LENGTH_SHORT).show();
                                } else {
                                    prefs.putValue("USER_LOGIN_STATUS", "-");
                                    Intent intent1 = new Intent(VerificationActivity.this, LoginActivity.class);
                                    startActivity(intent1);
                                }
                            } else {
                                Intent intent1 = new Intent(VerificationActivity.this, LoginActivity.class);
                                startActivity(intent1);
                            }

                            // Runs after every success-path navigation, so Back does not return to
                            // code entry.
                            finish();
                        } else {
                            // On a mismatch the flag is cleared and the input and resend are
                            // re-enabled, so the user can try again.
                            prefs.putValue("USER_LOGIN_STATUS", "-");
                            Toast.makeText(VerificationActivity.this, "Not Done", Toast.LENGTH_SHORT).show();
                            showStatus(R.string.failed);
                            hideKeyboard();
                            setInputContainerVisible(true);
                        }
                    }
                }
            }
        }
    };

    /**
     * Posts the enrollment number, the device id and send_otp=1 to the login endpoint. On status
     * "1" it stores every returned student record by index and refreshes expectedOtp.
     */
    private void requestOtp(String username) {
        // The dialog is dismissed in the status "1", "0" and "5" branches and in onError.
        loadingDialog.show("PROGRESS_TYPE");
        try {
            username.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        prefs.getStudentValue("ENROLLMENT_NO", String.valueOf(0));
        ANRequest.PostRequestBuilder anReq = AndroidNetworking.post(AppConstants.baseUrl+"examplecampus/Products/cms/mobile_apps/app_login.php");
        anReq.a("enrollment_number", username);
        anReq.a("imei_no", AppConstants.deviceId(this));
        anReq.a("send_otp", String.valueOf(1));
        anReq.b("auth", "YOUR_AUTH_KEY");

        anReq.setPriority(Priority.HIGH);
        // The listener runs asynchronously, so this method returns as soon as the request is
        // queued.
        anReq.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String statuscode = response.getString("status_code");
                    String msgStr = response.getString("message");
                    // "1" means records were returned, "0" shows a warning dialog, and "5" shows
                    // the server's message as a toast.
                    if (statuscode.equals("1")) {
                        try {
                            JSONArray jsonArr = response.getJSONArray("data");
                            // The count is written before any record, so NO_OF_STUDENT holds the
                            // array length even if storing a record fails partway.
                            prefs.putValue("NO_OF_STUDENT", String.valueOf(jsonArr.length()));

                            // Record i is stored under index string "0", "1", and so on. A missing
                            // key throws a JSONException caught below, and fields already written
                            // stay stored.
                            for (int i = 0; i < jsonArr.length(); i++) {
                                prefs.putStudentValue("FULL_NAME", jsonArr.getJSONObject(i).getString("FULL_NAME"), String.valueOf(i));
                                prefs.putStudentValue("STUDENT_PHOTO_PATH", jsonArr.getJSONObject(i).getString("STUDENT_PHOTO_PATH"), String.valueOf(i));
                                prefs.putStudentValue("EMAIL", jsonArr.getJSONObject(i).getString("EMAIL"), String.valueOf(i));
                                prefs.putStudentValue("MOBILE_NUMBER", jsonArr.getJSONObject(i).getString("MOBILE_NUMBER"), String.valueOf(i));
                                prefs.putStudentValue("CLASS_TEACHER_FULL_NAME", jsonArr.getJSONObject(i).getString("CLASS_TEACHER_FULL_NAME"), String.valueOf(i));
                                prefs.putStudentValue("STUD_FATHER_NAME", jsonArr.getJSONObject(i).getString("STUD_FATHER_NAME"), String.valueOf(i));
                                prefs.putStudentValue("STUD_MOTHER_NAME", jsonArr.getJSONObject(i).getString("STUD_MOTHER_NAME"), String.valueOf(i));
                                prefs.putStudentValue("ENROLLMENT_NO", jsonArr.getJSONObject(i).getString("ENROLLMENT_NO"), String.valueOf(i));
                                prefs.putStudentValue("STUDENT_ID", jsonArr.getJSONObject(i).getString("STUDENT_ID"), String.valueOf(i));
                                prefs.putStudentValue("ADMISSION_YEAR", jsonArr.getJSONObject(i).getString("ADMISSION_YEAR"), String.valueOf(i));
                                prefs.putStudentValue("GRADE_ID", jsonArr.getJSONObject(i).getString("GRADE_ID"), String.valueOf(i));
                                prefs.putStudentValue("ACADEMIC_YEAR", jsonArr.getJSONObject(i).getString("ACADEMIC_YEAR"), String.valueOf(i));
                                prefs.putStudentValue("BRANCH", jsonArr.getJSONObject(i).getString("BRANCH"), String.valueOf(i));
                                prefs.putStudentValue("STUDENT_QUOTA", jsonArr.getJSONObject(i).getString("STUDENT_QUOTA"), String.valueOf(i));
                                prefs.putStudentValue("STANDARD_ID", jsonArr.getJSONObject(i).getString("STANDARD_ID"), String.valueOf(i));
                                prefs.putStudentValue("SECTION_NAME", jsonArr.getJSONObject(i).getString("SECTION_NAME"), String.valueOf(i));
                                prefs.putStudentValue("SECTION_ID", jsonArr.getJSONObject(i).getString("SECTION_ID"), String.valueOf(i));
                                prefs.putStudentValue("STUDENT_ENROLLMENT_DATE", jsonArr.getJSONObject(i).getString("STUDENT_ENROLLMENT_DATE"), String.valueOf(i));
                                prefs.putStudentValue("STUDENT_ROLL_NO", jsonArr.getJSONObject(i).getString("STUDENT_ROLL_NO"), String.valueOf(i));
                                prefs.putStudentValue("STUDENT_GENDER", jsonArr.getJSONObject(i).getString("STUDENT_GENDER"), String.valueOf(i));
                                prefs.putStudentValue("ADDRESS", jsonArr.getJSONObject(i).getString("ADDRESS"), String.valueOf(i));
                                prefs.putStudentValue("PERM_ADDRESS", jsonArr.getJSONObject(i).getString("PERM_ADDRESS"), String.valueOf(i));
                                prefs.putStudentValue("CITY_NAME", jsonArr.getJSONObject(i).getString("CITY_NAME"), String.valueOf(i));
                                prefs.putStudentValue("STANDARD_SYEAR", jsonArr.getJSONObject(i).getString("STANDARD_SYEAR"), String.valueOf(i));
                                prefs.putStudentValue("MARKING_PERIOD", jsonArr.getJSONObject(i).getString("MARKING_PERIOD"), String.valueOf(i));
                                prefs.putStudentValue("BLOOD_GROUP", jsonArr.getJSONObject(i).getString("BLOOD_GROUP"), String.valueOf(i));
                                prefs.putStudentValue("RESERVE_CATEGORY", jsonArr.getJSONObject(i).getString("RESERVE_CATEGORY"), String.valueOf(i));
                                prefs.putStudentValue("MOD_OF_TRANSPOTATION_ID", jsonArr.getJSONObject(i).getString("MOD_OF_TRANSPOTATION_ID"), String.valueOf(i));
                                prefs.putStudentValue("DISTANCE_FROM_INSTITUTE", jsonArr.getJSONObject(i).getString("DISTANCE_FROM_INSTITUTE"), String.valueOf(i));
                                prefs.putStudentValue("NAME_SUFFIX", jsonArr.getJSONObject(i).getString("NAME_SUFFIX"), String.valueOf(i));
                                prefs.putStudentValue("CLASS_TEACHER_NAME_SUFFIX", jsonArr.getJSONObject(i).getString("CLASS_TEACHER_NAME_SUFFIX"), String.valueOf(i));
                                prefs.putStudentValue("BIRTHDATE", jsonArr.getJSONObject(i).getString("BIRTHDATE"), String.valueOf(i));
                                prefs.putStudentValue("HOSTELPHONE_NO", jsonArr.getJSONObject(i).getString("HOSTELPHONE_NO"), String.valueOf(i));
                                prefs.putStudentValue("ADMISSION_ROUND", jsonArr.getJSONObject(i).getString("ADMISSION_ROUND"), String.valueOf(i));
                                prefs.putStudentValue("MERIT_NO", jsonArr.getJSONObject(i).getString("MERIT_NO"), String.valueOf(i));
                                prefs.putStudentValue("MERIT_MARKS", jsonArr.getJSONObject(i).getString("MERIT_MARKS"), String.valueOf(i));
                                prefs.putStudentValue("MEDIUM", jsonArr.getJSONObject(i).getString("MEDIUM"), String.valueOf(i));
                                prefs.putStudentValue("SUB_INSTITUTE_ID", jsonArr.getJSONObject(i).getString("SUB_INSTITUTE_ID"), String.valueOf(i));

                                prefs.putStudentValue("REQ_APP_VERIFICATION_CODE", jsonArr.getJSONObject(i).getString("REQ_APP_VERIFICATION_CODE"), String.valueOf(i));

                                // Overwritten on each pass, so with two records the second
                                // record's code becomes the expected one.
                                expectedOtp = jsonArr.getJSONObject(i).getString("REQ_APP_VERIFICATION_CODE");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        loadingDialog.dismiss();
                        enableResendButton();
                    } else if (statuscode.equals("0")) {
                        loadingDialog.dismiss();
                        loadingDialog.show("WARNING_TYPE");
                    } else if (statuscode.equals("5")) {
                        loadingDialog.dismiss();
                        Toast.makeText(VerificationActivity.this, msgStr, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A network or parse failure replaces the loading dialog with a maintenance warning.
            @Override
            public void onError(ANError error) {
                Log.e("ERROR", error.toString());
                loadingDialog.dismiss();
                loadingDialog.showWithMessage("WARNING_TYPE", "Maintenance - Try after sometime");
            }
        });
    }


    /**
     * Views must be looked up before use: resendTimer before enableResendButton, and otpInput
     * before setInputContainerVisible, which calls requestFocus on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is initialised before the layout is set.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_verification);
        loadingDialog = new ProgressDialogHelper(this);

        resendTimer = findViewById(R.id.resend_timer);
        resendTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendOtp();
            }
        });

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Created before any path that reads or writes login and student values.
        prefs = new StudentDataStore(VerificationActivity.this);
        enableResendButton();

        otpInput = findViewById(R.id.inputCode);

        setInputContainerVisible(true);
        // Runs the first pass with retry off, so READ_SMS may be requested here.
        startOtpFlow();
    }

    /**
     * Does nothing when no view has focus.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sets the resend text clickable with the primary colour. A later
     * setInputContainerVisible(false) makes it unclickable again without changing text or colour.
     */
    private void enableResendButton() {
        resendTimer.setClickable(true);
        resendTimer.setText("Resend");
        resendTimer.setTextColor(ContextCompat.getColor(VerificationActivity.this, R.color.colorPrimary));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(otpReceiver);
    }

    /**
     * Whether the permission is granted or denied, this ends in retryOtpFlow. Its retry flag makes
     * checkSmsPermission return early, so the permission is not requested again in a loop.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if ( grantResults.length <= 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED
                ) {
            // The explanation toast appears only when the system reports that a rationale should
            // be shown for the first requested permission.
            if (permissions.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                //show an explanation to the user
                Toast neverAskAgainMessage = Toast.makeText(
                        this,
                        "This application needs permission to read your SMS to automatically verify your phone, you may disable the permission once you have been verified.",
                        Toast.LENGTH_LONG
                );
                neverAskAgainMessage.show();
            }
            // After a denial the code must be typed, so the input area is shown.
            setInputContainerVisible(true);
        }
        retryOtpFlow();
    }

    @Override
    public void onResume() {
        // Registration happens before super.onResume, pairing with the unregistration in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(otpReceiver,
                new IntentFilter("otp")
        );
        super.onResume();
    }

    /**
     * Returns without asking when retrying or when READ_SMS is already granted. Otherwise it
     * requests the permission with request code 0, and the answer arrives in
     * onRequestPermissionsResult.
     */
    void checkSmsPermission(String mobileNumber, boolean isRetry, String regionCode) {
        // Check that READ_SMS permission is available
        if (isRetry || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // else request the permission
        ActivityCompat.requestPermissions(
                this,
                new String[]{ Manifest.permission.READ_SMS },
                0
        );
        // Hides the progress indicator while the permission dialog is up.
        hideProgress();
    }

    /**
     * Shows or hides the code entry area and sets resend clickability to match, so resend cannot
     * be tapped while a verification is shown as in progress.
     */
    void setInputContainerVisible(boolean visible) {
        View inputContainer = findViewById(R.id.inputContainer);
        if (visible) {
            inputContainer.setVisibility(View.VISIBLE);
            // Focus goes to the code field whenever the area becomes visible.
            otpInput.requestFocus();
        } else {
            inputContainer.setVisibility(View.GONE);
        }
        TextView resendButton = findViewById(R.id.resend_timer);
        resendButton.setClickable(visible);
    }

    /**
     * Reads the number and code extras from the launching intent. It is called with false from
     * onCreate and with true after a permission result.
     */
    void displayNumber(boolean isRetry) {

        Intent intent = getIntent();
        if (intent != null) {
            String mUserNameData    = intent.getStringExtra("mUserNameData");
            TextView numberText = (TextView) findViewById(R.id.numberText);
            // Runs on every call, so a permission result arriving after a resend resets
            // expectedOtp to the intent's code.
            expectedOtp = intent.getStringExtra("code");
            // The number is shown with a "+91" prefix added in front of the raw extra.
            numberText.setText("+91" + mUserNameData);
            checkSmsPermission(mUserNameData, isRetry, "+91");
        }
    }

    /**
     * Hiding progress first means the spinner never stays visible beside a final status.
     */
    void showStatus(int statusVal) {
        hideProgress();
        TextView status = (TextView) findViewById(R.id.textView);
        status.setText(statusVal);
    }

    /**
     * Sends the same mUserNameData extra that displayNumber shows as the phone number; requestOtp
     * posts it as enrollment_number.
     */
    public void resendOtp()
    {
        Intent intent = getIntent();
        String intentvar = intent.getStringExtra("mUserNameData");

        String UserNameData =  intentvar;
        requestOtp( UserNameData );
    }

    /**
     * Hides both the spinner and the progress text; showProgress only shows the spinner.
     */
    void hideProgress() {
        ((ProgressBar)findViewById(R.id.progressIndicator)).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.progressText)).setVisibility(View.INVISIBLE);
    }

    /**
     * Takes a View so it matches a click-handler signature; the argument is not read. It runs the
     * same comparison and routing as otpReceiver.
     */
    public void onSubmitClicked(View view) {
        final String codeInput = otpInput.getText().toString();
        // An empty field is ignored with no message.
        if ( !codeInput.isEmpty() ) {
            hideKeyboard();
            showProgress();
            TextView textView = findViewById(R.id.textView);
            textView.setText("Verification in progress");
            setInputContainerVisible(false);

            // A null expectedOtp makes this false, which sends the flow to the failure branch.
            if (codeInput.equals(expectedOtp)) {
                Toast.makeText(VerificationActivity.this, "Done", Toast.LENGTH_SHORT).show();

                hideKeyboard();
                showStatus(R.string.verified);
                showCheckmark();
                prefs.putValue("USER_LOGIN_STATUS", "YES");

                if(prefs.getValue("USER_LOGIN_STATUS").equals("YES"))
                {
                    // "-" means no student count was stored, so the user returns to login with the
                    // flag cleared.
                    if(!prefs.getValue("NO_OF_STUDENT").equals("-")){
                        // For example, a count of 2 opens the chooser, while "1" stores student
                        // index "0" and opens the home screen with an empty openWindow extra.
                        if( Integer.parseInt(prefs.getValue("NO_OF_STUDENT")) > 1 ){
                            Intent intent1 = new Intent(VerificationActivity.this, MultiStudentActivity.class );
                            startActivity(intent1);
                        } else {
                            prefs.putValue("CURRENT_STUDENT_SELECTED", "0");
                            Intent intent = new Intent(VerificationActivity.this, HomeScreenActivity.class );
                            intent.putExtra("openWindow", "");
                            startActivity(intent);
                        }
                        Toast.makeText(VerificationActivity.this, "Login Successful", Toast.LENGTH_SHORT).show();
                    } else {
                        prefs.putValue("USER_LOGIN_STATUS", "-");
                        Intent intent = new Intent(VerificationActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // Reached only if the flag written just above does not read back as "YES".
                    prefs.putValue("USER_LOGIN_STATUS", "-");
                    Intent intent = new Intent(VerificationActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

                // Closes this screen after any success-path navigation.
                finish();
            } else {
                // A wrong code clears the login flag even if it was set earlier.
                prefs.putValue("USER_LOGIN_STATUS", "-");
                Toast.makeText(VerificationActivity.this, "Not Done", Toast.LENGTH_SHORT).show();
                showStatus(R.string.failed);
                hideKeyboard();
                setInputContainerVisible(true);
            }
        }
    }

    /**
     * First pass, which may prompt for READ_SMS.
     */
    void startOtpFlow() {
        displayNumber(false);

    }

    /**
     * Second pass after a permission answer; it reloads the number and expected code but never
     * asks again.
     */
    void retryOtpFlow() {
        displayNumber(true);
    }

    /**
     * Made visible only on a successful match and never hidden here.
     */
    void showCheckmark() {
        ((ImageView)findViewById(R.id.checkmarkImage)).setVisibility(View.VISIBLE);
    }

    /**
     * Called before every comparison; showStatus hides it again afterwards.
     */
    void showProgress() {
        ((ProgressBar)findViewById(R.id.progressIndicator)).setVisibility(View.VISIBLE);
    }
}
