/*
 * Chooses the screen that follows the splash, and in parallel fetches a server path list. onCreate
 * starts FetchServerPathTask, which posts for the list off the main thread behind a progress
 * dialog and saves each non-empty evdarel value to the IPIPIP preferences. Separately, after
 * splashDelay milliseconds, the network is checked. With a network and a stored login flag of YES,
 * the login request is repeated for the first stored student's mobile number, each returned
 * student's fields are rewritten into StudentDataStore by index, and the count picks
 * LoginActivity, MultiStudentActivity or HomeScreenActivity. The delayed check does not wait for
 * the path task.
 */
package com.evdarel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import io.fabric.sdk.android.Fabric;

import com.triz.vidhyadeepcampus.R;
import com.evdarel.Dialogs.MessageDialog;
import com.evdarel.LoginScreen.LoginActivity;
import com.evdarel.MultipleScreen.MultiStudentActivity;
import com.evdarel.storage.StudentDataStore;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * Milliseconds before the network and login check runs; 2000 is two seconds.
     */
    private static int splashDelay = 2000;
    StudentDataStore prefs;
    MessageDialog messageDialog;
    TelephonyManager telephonyManager;
    JSONObject pathResponse;
    /**
     * Static, and holds the last evdarel value read in onPostExecute, empty or not; only non-empty
     * values reach SharedPreferences.
     */
    static public String  serverIp;
    JSONArray pathList;

    ProgressDialog progressDialog;


    /**
     * True whenever the system reports an active network entry, without asking whether it is
     * connected; no active network gives null and so false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new com.crashlytics.android.Crashlytics());
        setContentView(R.layout.activity_splash);

        // Built first, so onDestroy and the task's callbacks always find it non-null.
        progressDialog = new ProgressDialog(this, 2);
        prefs = new StudentDataStore(this);
        try {
            // execute returns at once; failures in the network call are caught inside
            // doInBackground, so this catch covers only starting the task.
            new FetchServerPathTask().execute();
        } catch (Exception e) {
            Log.e("Response", e.getMessage().toString());
        }
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The no-argument Handler posts to this thread's looper, the main one, so the check runs
        // on the UI thread two seconds after onCreate, finished path task or not.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("url", AppConstants.baseUrl + "campus/Products/cms/mobile_apps/app_login.php");
                if (isNetworkAvailable()) {
                    // Only the exact value YES takes the re-login path; anything else opens
                    // LoginActivity.
                    if (prefs.getValue("USER_LOGIN_STATUS").equals("YES")) {
                        // Index "0" is the first student saved by an earlier login, since the loop
                        // below stores students under String.valueOf(i); that mobile number
                        // identifies the account for the repeated login.
                        String stud_username = prefs.getStudentValue("MOBILE_NUMBER", "" + 0);

                        ANRequest.PostRequestBuilder adn = AndroidNetworking.post(AppConstants.baseUrl + "campus/Products/cms/mobile_apps/app_login.php")
                                .a("mobile_number", stud_username)
                                .a("imei_no", AppConstants.deviceId(SplashActivity.this))
                                .a("send_otp", "" + 0)
                                .b("auth", "YOUR_AUTH_TOKEN")
                                .setPriority(Priority.HIGH);
                        adn
                                .build()
                                .getAsJSONObject(new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            String statusCode = response.getString("status_code");
                                            String msg = response.getString("message");
                                            if (statusCode.equals("1")) {
                                                try {
                                                    JSONArray data = response.getJSONArray("data");
                                                    // The count is written from data.length() before any
                                                    // field. If a getString below throws part way,
                                                    // NO_OF_STUDENT still holds the full length: with
                                                    // three entries and a key missing in the second,
                                                    // student 0 is rewritten, student 1 partly, student
                                                    // 2 not at all, and the count reads "3".
                                                    prefs.putValue("NO_OF_STUDENT", String.valueOf(data.length()));
                                                    // Every field of entry i is stored under
                                                    // String.valueOf(i), the index
                                                    // CURRENT_STUDENT_SELECTED later names; each key
                                                    // must be present or the loop stops at that entry.
                                                    for (int i = 0; i < data.length(); i++) {

                                                        prefs.putStudentValue("FULL_NAME", data.getJSONObject(i).getString("FULL_NAME"), String.valueOf(i));
                                                        prefs.putStudentValue("EMAIL", data.getJSONObject(i).getString("EMAIL"), String.valueOf(i));
                                                        prefs.putStudentValue("STUDENT_PHOTO_PATH", data.getJSONObject(i).getString("STUDENT_PHOTO_PATH"), String.valueOf(i));
                                                        prefs.putStudentValue("MOBILE_NUMBER", data.getJSONObject(i).getString("MOBILE_NUMBER"), String.valueOf(i));
                                                        prefs.putStudentValue("CLASS_TEACHER_FULL_NAME", data.getJSONObject(i).getString("CLASS_TEACHER_FULL_NAME"), String.valueOf(i));
                                                        prefs.putStudentValue("STUD_FATHER_NAME", data.getJSONObject(i).getString("STUD_FATHER_NAME"), String.valueOf(i));
                                                        prefs.putStudentValue("STUD_MOTHER_NAME", data.getJSONObject(i).getString("STUD_MOTHER_NAME"), String.valueOf(i));
                                                        prefs.putStudentValue("ENROLLMENT_NO", data.getJSONObject(i).getString("ENROLLMENT_NO"), String.valueOf(i));
                                                        prefs.putStudentValue("STUDENT_ID", data.getJSONObject(i).getString("STUDENT_ID"), String.valueOf(i));
                                                        prefs.putStudentValue("ADMISSION_YEAR", data.getJSONObject(i).getString("ADMISSION_YEAR"), String.valueOf(i));
                                                        prefs.putStudentValue("GRADE_ID", data.getJSONObject(i).getString("GRADE_ID"), String.valueOf(i));

                                                        prefs.putStudentValue("ACADEMIC_YEAR", data.getJSONObject(i).getString("ACADEMIC_YEAR"), String.valueOf(i));
                                                        prefs.putStudentValue("BRANCH", data.getJSONObject(i).getString("BRANCH"), String.valueOf(i));
                                                        prefs.putStudentValue("STUDENT_QUOTA", data.getJSONObject(i).getString("STUDENT_QUOTA"), String.valueOf(i));
                                                        prefs.putStudentValue("STANDARD_ID", data.getJSONObject(i).getString("STANDARD_ID"), String.valueOf(i));
                                                        prefs.putStudentValue("SECTION_NAME", data.getJSONObject(i).getString("SECTION_NAME"), String.valueOf(i));
                                                        prefs.putStudentValue("SECTION_ID", data.getJSONObject(i).getString("SECTION_ID"), String.valueOf(i));
                                                        prefs.putStudentValue("STUDENT_ENROLLMENT_DATE", data.getJSONObject(i).getString("STUDENT_ENROLLMENT_DATE"), String.valueOf(i));
                                                        prefs.putStudentValue("STUDENT_ROLL_NO", data.getJSONObject(i).getString("STUDENT_ROLL_NO"), String.valueOf(i));
                                                        prefs.putStudentValue("STUDENT_GENDER", data.getJSONObject(i).getString("STUDENT_GENDER"), String.valueOf(i));
                                                        prefs.putStudentValue("ADDRESS", data.getJSONObject(i).getString("ADDRESS"), String.valueOf(i));
                                                        prefs.putStudentValue("PERM_ADDRESS", data.getJSONObject(i).getString("PERM_ADDRESS"), String.valueOf(i));
                                                        prefs.putStudentValue("CITY_NAME", data.getJSONObject(i).getString("CITY_NAME"), String.valueOf(i));
                                                        prefs.putStudentValue("STANDARD_SYEAR", data.getJSONObject(i).getString("STANDARD_SYEAR"), String.valueOf(i));
                                                        prefs.putStudentValue("MARKING_PERIOD", data.getJSONObject(i).getString("MARKING_PERIOD"), String.valueOf(i));
                                                        prefs.putStudentValue("BLOOD_GROUP", data.getJSONObject(i).getString("BLOOD_GROUP"), String.valueOf(i));
                                                        prefs.putStudentValue("RESERVE_CATEGORY", data.getJSONObject(i).getString("RESERVE_CATEGORY"), String.valueOf(i));
                                                        prefs.putStudentValue("MOD_OF_TRANSPOTATION_ID", data.getJSONObject(i).getString("MOD_OF_TRANSPOTATION_ID"), String.valueOf(i));
                                                        prefs.putStudentValue("DISTANCE_FROM_INSTITUTE", data.getJSONObject(i).getString("DISTANCE_FROM_INSTITUTE"), String.valueOf(i));
                                                        prefs.putStudentValue("NAME_SUFFIX", data.getJSONObject(i).getString("NAME_SUFFIX"), String.valueOf(i));
                                                        prefs.putStudentValue("CLASS_TEACHER_NAME_SUFFIX", data.getJSONObject(i).getString("CLASS_TEACHER_NAME_SUFFIX"), String.valueOf(i));
                                                        prefs.putStudentValue("BIRTHDATE", data.getJSONObject(i).getString("BIRTHDATE"), String.valueOf(i));
                                                        prefs.putStudentValue("HOSTELPHONE_NO", data.getJSONObject(i).getString("HOSTELPHONE_NO"), String.valueOf(i));
                                                        prefs.putStudentValue("ADMISSION_ROUND", data.getJSONObject(i).getString("ADMISSION_ROUND"), String.valueOf(i));
                                                        prefs.putStudentValue("MERIT_NO", data.getJSONObject(i).getString("MERIT_NO"), String.valueOf(i));
                                                        prefs.putStudentValue("MERIT_MARKS", data.getJSONObject(i).getString("MERIT_MARKS"), String.valueOf(i));
                                                        prefs.putStudentValue("MEDIUM", data.getJSONObject(i).getString("MEDIUM"), String.valueOf(i));
                                                        prefs.putStudentValue("SUB_INSTITUTE_ID", data.getJSONObject(i).getString("SUB_INSTITUTE_ID"), String.valueOf(i));
                                                        prefs.putStudentValue("REQ_APP_VERIFICATION_CODE", data.getJSONObject(i).getString("REQ_APP_VERIFICATION_CODE"), String.valueOf(i));
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    // "-" opens LoginActivity; otherwise the count is
                                                    // parsed, more than one student opens
                                                    // MultiStudentActivity, and one or zero select index
                                                    // "0" and open HomeScreenActivity. If data was
                                                    // missing, the count was not rewritten above, so an
                                                    // earlier stored value decides. A non-numeric count
                                                    // makes parseInt throw into the catch, and no screen
                                                    // opens.
                                                    if (prefs.getValue("NO_OF_STUDENT").equals("-")) {
                                                        Intent iLogin = new Intent(SplashActivity.this, LoginActivity.class);
                                                        startActivity(iLogin);
                                                    } else {
                                                        if (Integer.parseInt(prefs.getValue("NO_OF_STUDENT")) > 1) {
                                                            Intent iSelectStudent = new Intent(SplashActivity.this, MultiStudentActivity.class);
                                                            startActivity(iSelectStudent);
                                                        } else {
                                                            // Selecting "0" lets the fragments read the only
                                                            // student's fields without a picker.
                                                            prefs.putValue("CURRENT_STUDENT_SELECTED", "0");
                                                            Intent iHome = new Intent(SplashActivity.this, HomeScreenActivity.class);
                                                            startActivity(iHome);
                                                        }
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (statusCode.equals("0")) {
                                                Toast.makeText(SplashActivity.this, msg, Toast.LENGTH_SHORT).show();
                                                // Only a message containing "Invalid login" starts
                                                // LoginActivity; clearAll is then called on the
                                                // store right after the launch is requested.
                                                if (msg.contains("Invalid login")) {
                                                    Intent iLogin = new Intent(SplashActivity.this, LoginActivity.class);
                                                    startActivity(iLogin);
                                                    prefs.clearAll();
                                                }
                                            } else if (statusCode.equals("5")) {
                                                Toast.makeText(SplashActivity.this, msg, Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // On every path through onResponse, a caught JSON error
                                        // included, the splash finishes 1000 ms later, after any
                                        // screen started above.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        }, 1000);
                                    }

                                    // A network or server error ends the splash at once with a
                                    // maintenance toast and no next screen.
                                    @Override
                                    public void onError(ANError anError) {
                                        Log.e("ERROR", anError.toString());
                                        Toast.makeText(SplashActivity.this, "Maintenance - Try after sometime", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                });
                    } else {
                        // Without a stored login, LoginActivity opens and the splash finishes one
                        // second later.
                        Intent iLogin = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(iLogin);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1000);
                    }
                } else {
                    // With no network the login check is skipped. The dialog can't be cancelled,
                    // so only its confirm button dismisses it, and that also finishes the
                    // activity.
                    messageDialog = new MessageDialog(SplashActivity.this, 3);
                    messageDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    messageDialog.setTitleText("Please check internet connection");
                    messageDialog.setCancelable(false);
                    messageDialog.setConfirmClickListener(new MessageDialog.OnDialogActionListener() {
                        @Override
                        public void onClick(MessageDialog dialog) {
                            dialog.close();
                            finish();
                        }
                    });
                    messageDialog.show();
                }
            }
        }, splashDelay);
    }

    /** The path fetch may outlast the screen; its dialog goes with the screen. */
    @Override
    protected void onDestroy() {
        progressDialog.dismiss();
        super.onDestroy();
    }

    // Fetches the server path list and stores it in shared preferences
    public class FetchServerPathTask extends AsyncTask<Void, Object, Void> {
        /**
         * Runs on a background thread, so no views are touched here; the URL is the
         * campus.path.url system property when set, else the built-in default.
         */
        @Override
        protected Void doInBackground(Void... params) {
            String response;
            try {
                response = new HttpPostClient().post(System.getProperty("campus.path.url", "https://apps.school-portal.example/mobile_app_path.php"));

                Log.e("responseresponse", "msg" + response);
                // pathResponse carries the parsed reply to onPostExecute; it stays null if the
                // post or the JSON parse throws.
                pathResponse = new JSONObject(response);
                Log.e("response", "msg" + response);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the UI thread after doInBackground. A null pathResponse or missing path array
         * throws into the catch, and the dialog is still dismissed because that call sits outside
         * the try.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                pathList = pathResponse.getJSONArray("path");

                for (int i = 0; i < pathList.length(); i++) {
                    serverIp = pathList.getJSONObject(i).getString("evdarel");
                    Log.e("ipipip", serverIp.toString());
                    // Every entry writes the same key, MainIpMainIp, so the last non-empty value
                    // wins: for entries "a" then "", the store keeps "a" while serverIp ends as
                    // "". An entry without evdarel throws and stops the loop, keeping what earlier
                    // entries wrote.
                    if (serverIp != null && serverIp.toString().length() != 0) {
                        // Mode 0 is MODE_PRIVATE; apply writes in the background without blocking
                        // the UI thread.
                        SharedPreferences ips = getSharedPreferences("IPIPIP", 0);
                        SharedPreferences.Editor editor = ips.edit();
                        editor.putString("MainIpMainIp", serverIp);
                        editor.apply();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog.dismiss();
        }

        /**
         * Runs on the UI thread before doInBackground. The dialog can't be cancelled by the user,
         * so it closes only in onPostExecute or onDestroy.
         */
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }


}
