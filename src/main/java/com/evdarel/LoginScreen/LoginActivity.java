/*
 * Collects a mobile number, checks it against the server as it is typed, and on request asks the
 * server to send a verification code. After that request succeeds it stores the returned student
 * records and moves on to VerificationActivity. onCreate wires the views, the text watcher and the
 * terms controls, then tries to pre-fill the number from the phone's line number, asking for
 * READ_PHONE_STATE when it is not yet granted. onButtonClicked allows requestOtp only when the
 * terms box is checked. requestOtp writes a record count plus per-index fields into
 * StudentDataStore before starting the next screen and finishing this one. The progress dialog
 * shown by requestOtp is dismissed in the "1", "0" and "5" branches and in onError.
 */
package com.evdarel.LoginScreen;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.crashlytics.android.Crashlytics;

import com.triz.vidhyadeepcampus.R;
import com.evdarel.storage.StudentDataStore;
import com.evdarel.ProgressDialogHelper;
import com.evdarel.AppConstants;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Its text is read by the validity check and the text watcher, and again when the verification
     * intent is built.
     */
    private EditText mobileNumberInput;
    /**
     * Enabled by the text watcher while isMobileNumberValid holds and disabled when it does not.
     */
    private Button smsButton;
    TelephonyManager telephonyManager;
    StudentDataStore session;
    TextView termsLink;
    CheckBox termsCheckBox;
    /**
     * Assigned inside the record loop, so it ends up holding the last record's code. With two
     * records it is the code from index 1. It stays null if there are no records or parsing fails
     * before the first assignment.
     */
    String verificationCode;
    ProgressDialogHelper dialogHelper;

    /**
     * Called from onButtonClicked with the field's text exactly as typed, so its value matches
     * mobileNumberInput at the time of the click.
     */
    private void requestOtp(String numberWithCountryCode) {
        // Shown before the request is built so the user sees progress for the whole round trip.
        // The response handlers below must dismiss it.
        dialogHelper.show("PROGRESS_TYPE");
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(AppConstants.baseUrl+"institute/Products/cms/mobile_apps/app_login.php");
        request.a("mobile_number", numberWithCountryCode);
        request.a("imei_no", AppConstants.deviceId(this));
        request.a("send_otp", String.valueOf(1));
        request.b("auth", "AUTH_TOKEN_PLACEHOLDER");
        request.setPriority(Priority.HIGH);
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The response carries the verification code, so only the status is logged
                Log.e("LOG === ", String.valueOf(response.optString("status_code")));
                try {
                    // A missing status_code or message throws to the outer catch, which only
                    // prints the trace. In that case no branch runs and the progress dialog is
                    // left as it is.
                    String status_code = response.getString("status_code");
                    String message = response.getString("message");

                    if (status_code.equals("1")) {

                        try {
                            JSONArray jsonArray = response.getJSONArray("data");
                            // The count is written before any record is parsed, so it reflects the
                            // array length even if a later record fails. With 3 records where
                            // record 1 lacks EMAIL, the count is "3", record 0 is complete, record
                            // 1 has only FULL_NAME, and record 2 is never written.
                            session.putValue("NO_OF_STUDENT", String.valueOf(jsonArray.length()));

                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each field is stored under its field name together with the
                                // record index as a string, such as "0" or "1". Readers therefore
                                // need NO_OF_STUDENT to know which indexes exist.
                                session.putStudentValue("FULL_NAME", jsonArray.getJSONObject(i).getString("FULL_NAME"), String.valueOf(i));
                                session.putStudentValue("EMAIL", jsonArray.getJSONObject(i).getString("EMAIL"), String.valueOf(i));
                                session.putStudentValue("STUDENT_PHOTO_PATH", jsonArray.getJSONObject(i).getString("STUDENT_PHOTO_PATH"), String.valueOf(i));
                                session.putStudentValue("MOBILE_NUMBER", jsonArray.getJSONObject(i).getString("MOBILE_NUMBER"), String.valueOf(i));
                                session.putStudentValue("CLASS_TEACHER_FULL_NAME", jsonArray.getJSONObject(i).getString("CLASS_TEACHER_FULL_NAME"), String.valueOf(i));
                                session.putStudentValue("STUD_FATHER_NAME", jsonArray.getJSONObject(i).getString("STUD_FATHER_NAME"), String.valueOf(i));
                                session.putStudentValue("STUD_MOTHER_NAME", jsonArray.getJSONObject(i).getString("STUD_MOTHER_NAME"), String.valueOf(i));
                                session.putStudentValue("ENROLLMENT_NO", jsonArray.getJSONObject(i).getString("ENROLLMENT_NO"), String.valueOf(i));
                                session.putStudentValue("STUDENT_ID", jsonArray.getJSONObject(i).getString("STUDENT_ID"), String.valueOf(i));
                                session.putStudentValue("ADMISSION_YEAR", jsonArray.getJSONObject(i).getString("ADMISSION_YEAR"), String.valueOf(i));
                                session.putStudentValue("GRADE_ID", jsonArray.getJSONObject(i).getString("GRADE_ID"), String.valueOf(i));
                                session.putStudentValue("ACADEMIC_YEAR", jsonArray.getJSONObject(i).getString("ACADEMIC_YEAR"), String.valueOf(i));
                                session.putStudentValue("BRANCH", jsonArray.getJSONObject(i).getString("BRANCH"), String.valueOf(i));
                                session.putStudentValue("STUDENT_QUOTA", jsonArray.getJSONObject(i).getString("STUDENT_QUOTA"), String.valueOf(i));
                                session.putStudentValue("STANDARD_ID", jsonArray.getJSONObject(i).getString("STANDARD_ID"), String.valueOf(i));
                                session.putStudentValue("SECTION_NAME", jsonArray.getJSONObject(i).getString("SECTION_NAME"), String.valueOf(i));
                                session.putStudentValue("SECTION_ID", jsonArray.getJSONObject(i).getString("SECTION_ID"), String.valueOf(i));
                                session.putStudentValue("STUDENT_ENROLLMENT_DATE", jsonArray.getJSONObject(i).getString("STUDENT_ENROLLMENT_DATE"), String.valueOf(i));
                                session.putStudentValue("STUDENT_ROLL_NO", jsonArray.getJSONObject(i).getString("STUDENT_ROLL_NO"), String.valueOf(i));
                                session.putStudentValue("STUDENT_GENDER", jsonArray.getJSONObject(i).getString("STUDENT_GENDER"), String.valueOf(i));
                                session.putStudentValue("ADDRESS", jsonArray.getJSONObject(i).getString("ADDRESS"), String.valueOf(i));
                                session.putStudentValue("PERM_ADDRESS", jsonArray.getJSONObject(i).getString("PERM_ADDRESS"), String.valueOf(i));
                                session.putStudentValue("CITY_NAME", jsonArray.getJSONObject(i).getString("CITY_NAME"), String.valueOf(i));
                                session.putStudentValue("STANDARD_SYEAR", jsonArray.getJSONObject(i).getString("STANDARD_SYEAR"), String.valueOf(i));
                                session.putStudentValue("MARKING_PERIOD", jsonArray.getJSONObject(i).getString("MARKING_PERIOD"), String.valueOf(i));
                                session.putStudentValue("BLOOD_GROUP", jsonArray.getJSONObject(i).getString("BLOOD_GROUP"), String.valueOf(i));
                                session.putStudentValue("RESERVE_CATEGORY", jsonArray.getJSONObject(i).getString("RESERVE_CATEGORY"), String.valueOf(i));
                                session.putStudentValue("MOD_OF_TRANSPOTATION_ID", jsonArray.getJSONObject(i).getString("MOD_OF_TRANSPOTATION_ID"), String.valueOf(i));
                                session.putStudentValue("DISTANCE_FROM_INSTITUTE", jsonArray.getJSONObject(i).getString("DISTANCE_FROM_INSTITUTE"), String.valueOf(i));
                                session.putStudentValue("NAME_SUFFIX", jsonArray.getJSONObject(i).getString("NAME_SUFFIX"), String.valueOf(i));
                                session.putStudentValue("CLASS_TEACHER_NAME_SUFFIX", jsonArray.getJSONObject(i).getString("CLASS_TEACHER_NAME_SUFFIX"), String.valueOf(i));
                                session.putStudentValue("BIRTHDATE", jsonArray.getJSONObject(i).getString("BIRTHDATE"), String.valueOf(i));
                                session.putStudentValue("HOSTELPHONE_NO", jsonArray.getJSONObject(i).getString("HOSTELPHONE_NO"), String.valueOf(i));
                                session.putStudentValue("ADMISSION_ROUND", jsonArray.getJSONObject(i).getString("ADMISSION_ROUND"), String.valueOf(i));
                                session.putStudentValue("MERIT_NO", jsonArray.getJSONObject(i).getString("MERIT_NO"), String.valueOf(i));
                                session.putStudentValue("MERIT_MARKS", jsonArray.getJSONObject(i).getString("MERIT_MARKS"), String.valueOf(i));
                                session.putStudentValue("MEDIUM", jsonArray.getJSONObject(i).getString("MEDIUM"), String.valueOf(i));
                                session.putStudentValue("SUB_INSTITUTE_ID", jsonArray.getJSONObject(i).getString("SUB_INSTITUTE_ID"), String.valueOf(i));
                                session.putStudentValue("REQ_APP_VERIFICATION_CODE", jsonArray.getJSONObject(i).getString("REQ_APP_VERIFICATION_CODE"), String.valueOf(i));
                                // Overwritten on every iteration, so only the final record's code
                                // reaches VerificationActivity.
                                verificationCode = jsonArray.getJSONObject(i).getString("REQ_APP_VERIFICATION_CODE");
                            }
                        } catch (Exception e) {
                            // This inner catch swallows parse failures so that the code after it
                            // still runs. The app moves to verification even with partial records
                            // or a null code.
                            e.printStackTrace();
                        }

                        // The dialog is dismissed before navigating so it does not outlive this
                        // activity once finish runs.
                        dialogHelper.dismiss();
                        Intent intent = new Intent(LoginActivity.this, VerificationActivity.class);
                        // The intent carries the field's current text, not the requestOtp
                        // argument. The two differ only if the user edits the field while the
                        // request is in flight.
                        intent.putExtra("mUserNameData", mobileNumberInput.getText().toString());
                        intent.putExtra("code", verificationCode);
                        startActivity(intent);
                        // Finishing removes the login screen from the back stack, so Back from
                        // verification does not return here.
                        finish();
                    } else if (status_code.equals("0")) {
                        dialogHelper.dismiss();
                        // Status "0" shows the server's message in a warning dialog. Status "5"
                        // uses a short toast instead. Any other status matches no branch and
                        // leaves the progress dialog showing.
                        dialogHelper.showWithMessage("WARNING_TYPE",message);
                    } else if(status_code.equals("5")) {
                        dialogHelper.dismiss();
                        Toast.makeText(LoginActivity.this,message,Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                // Network and parse failures from the library end here. The user sees a fixed
                // maintenance message instead of the server's text.
                Log.e("ERROR ===", anError.toString());
                dialogHelper.dismiss();
                dialogHelper.showWithMessage("WARNING_TYPE","Maintenance - Try after sometime");
            }
        });
    }

    private void setVerifyEnabled(boolean enabled) {
        smsButton.setEnabled(enabled);
    }

    /**
     * The length must be between 10 and 24 characters inclusive, counting every character,
     * including any plus sign or spaces. For example, 10 digits passes, while 9 or 25 characters
     * fail.
     */
    private boolean isMobileNumberValid() {
        return (mobileNumberInput.getText().toString().length() >= 10 && mobileNumberInput.getText().toString().length() < 25);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is initialised first so that failures during layout inflation and view
        // lookup are also captured.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        // The helper must exist before any request, because requestOtp calls it immediately.
        dialogHelper = new ProgressDialogHelper(this);

        mobileNumberInput = (EditText) findViewById(R.id.usenamee);
        smsButton = (Button) findViewById(R.id.smsVerificationButton);
        // Obtained before autoFillPhoneNumber runs at the end of onCreate, since that method reads
        // the line number through it.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        termsLink = (TextView) findViewById(R.id.view_tc);
        termsCheckBox = (CheckBox) findViewById(R.id.agree);

        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the policy address to whichever app handles ACTION_VIEW, usually a
                // browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-vendor.example/privacy-policy.html"));
                startActivity(browserIntent);
            }
        });

        termsCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    termsCheckBox.setChecked(true);
                } else {
                    termsCheckBox.setChecked(false);
                }
            }
        });
        // Created before autoFillPhoneNumber and before any click can reach requestOtp, which
        // writes student records into it.
        session = new StudentDataStore(this);

        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each change that leaves a valid length sends its own
                // check request. Typing a 12-digit number fires requests at lengths 10, 11 and 12.
                if (isMobileNumberValid()) {
                    setVerifyEnabled(true);
                    // Black marks a valid length while the server check is pending. The response
                    // later turns it green or red.
                    mobileNumberInput.setTextColor(Color.BLACK);
                    try {
                        mobileNumberInput.getText().toString().getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    String mobile_number = mobileNumberInput.getText().toString();

                    ANRequest.PostRequestBuilder request = AndroidNetworking.post(AppConstants.baseUrl+"institute/Products/cms/mobile_apps/app_checkmobile_number.php");
                    request.a("mobile_number", mobile_number);
                    request.b("auth", "AUTH_TOKEN_PLACEHOLDER");
                    request.setPriority(Priority.HIGH);
                    request.build().getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("LOG+++", response.toString());
                            try {
                                String status_code = response.getString("status_code");
                                String message = response.getString("message");

                                // Status "1" marks a number the server accepts with green. Status
                                // "0" turns it red and shows the server's message. Status "5"
                                // shows only the message. Any other status changes nothing.
                                if (status_code.equals("1")) {
                                    mobileNumberInput.setTextColor(Color.GREEN);
                                } else if (status_code.equals("0")) {
                                    mobileNumberInput.setTextColor(Color.RED);
                                    Toast.makeText(LoginActivity.this,message,Toast.LENGTH_SHORT).show();
                                } else if(status_code.equals("5")) {
                                    Toast.makeText(LoginActivity.this,message,Toast.LENGTH_SHORT).show();
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // A failed check is only logged, so the text stays black and the
                            // button stays enabled.
                            Log.e("ERROR ====", anError.toString());
                        }
                    });
                } else {
                    // A length under 10 or over 24 disables the button and turns the text red
                    // without contacting the server.
                    setVerifyEnabled(false);
                    mobileNumberInput.setTextColor(Color.RED);
                }

            }
        });

        // Called after the text watcher is attached, so a pre-filled number goes through the same
        // validity check and server check as typed input.
        autoFillPhoneNumber();
    }

    private void autoFillPhoneNumber() {
        // Checks the permission for the calling process or this app before touching the telephony
        // service, because reading the line number requires READ_PHONE_STATE.
        int permissionCheck = checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
        // Get the phone number only when we're allowed to
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            // Setting the text triggers afterTextChanged, which enables or disables the button and
            // may start a server check.
            mobileNumberInput.setText(telephonyManager.getLine1Number());
        } else {
            // Otherwise ask for the permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked. requestCode 0 from autoFillPhoneNumber is the only
        // request this class makes. On grant, autoFillPhoneNumber runs again and now takes the
        // branch that fills the field.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            autoFillPhoneNumber();
        } else if (permissions.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            // Explain we need the permission if previously rejected
            Toast.makeText(this, "This application needs permission to read your phone" +
                    " number to automatically pre-fill it", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Has the public void method taking a View that a layout's android:onClick attribute requires.
     */
    public void onButtonClicked(View v) {

        // The terms box is the only condition checked here. The number's length is not
        // re-validated before requestOtp is called.
        if (!termsCheckBox.isChecked()) {
            Toast.makeText(LoginActivity.this, "Please Agree Terms & Conditions", Toast.LENGTH_SHORT).show();
        } else {
            requestOtp(mobileNumberInput.getText().toString());
        }
    }


}
