/*
 * Shows the school's contact details for the selected student in a WebView, loaded from the
 * contact-us endpoint when the view is built. The selected index read from StudentDataStore picks
 * that student's institute id and year for the POST. The response callback arrives later. It turns
 * a status "1" reply into an HTML page of TITLE values, or toasts the server message for "0" and
 * "5". Pressing Back returns to HomeFragment.
 */
package com.evdarel;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import io.fabric.sdk.android.Fabric;

import com.triz.vidhyadeepcampus.R;
import com.evdarel.storage.StudentDataStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactUsFragment extends Fragment {

    WebView webView;
    StudentDataStore prefs;
    /**
     * Filled only from the response's data entries, in order; the page text is built from its full
     * contents.
     */
    ArrayList<String> titles = new ArrayList<>();
    String selectedStudentId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Fabric.with(getActivity(), new com.crashlytics.android.Crashlytics());
        final View rootView = inflater.inflate(R.layout.achievements_main, container, false);

        getActivity().setTitle(getResources().getString(R.string.ContactUs));

        prefs = new StudentDataStore(getActivity());
        // The stored selection is an index string, such as "0", that getStudentValue uses to
        // address one student's saved fields.
        selectedStudentId = prefs.getValue("CURRENT_STUDENT_SELECTED");
        webView = (WebView) rootView.findViewById(R.id.webView1);
        TextView Norecord = (TextView) rootView.findViewById(R.id.Norecord);
        TextView current_date = (TextView) rootView.findViewById(R.id.currentDate);

        // Focus in touch mode is needed so the root receives key events for the listener below.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on key-up stops one Back press from firing twice; true consumes the
                // press, and other keys return false so they are handled elsewhere.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    androidx.fragment.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, new HomeFragment());
                    transaction.commit();
                    getActivity().setTitle(getResources().getString(R.string.Home));
                    return true;
                }
                return false;
            }
        });


        // Both values come from the fields saved for the selected student, so switching students
        // changes what is requested.
        ANRequest.PostRequestBuilder adn = AndroidNetworking.post(AppConstants.baseUrl + "campus/Products/cms/mobile_apps/app_school_contactus.php")

                .a("sub_institute_id", prefs.getStudentValue("SUB_INSTITUTE_ID", selectedStudentId))
                .a("syear", prefs.getStudentValue("STANDARD_SYEAR", selectedStudentId))
                .b("auth", "YOUR_AUTH_TOKEN")
                .setPriority(Priority.HIGH);
        adn
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                          // A reply without status_code or message throws and is caught at the
                          // end, leaving the screen unchanged.
                          @Override
                          public void onResponse(JSONObject response_verification) {
                              Log.e("LOG+++", response_verification.toString());
                              try {
                                  String status_code = response_verification.getString("status_code");
                                  String msg = response_verification.getString("message");
                                  // Codes other than "1", "0" and "5" have no visible effect.
                                  if (status_code.equals("1")) {
                                      try {
                                          JSONArray data_array = response_verification.getJSONArray("data");

                                          // A missing data array or TITLE ends the loop early;
                                          // titles already collected still reach the WebView.
                                          for (int i = 0; i < data_array.length(); i++) {
                                              titles.add(data_array.getJSONObject(i).getString("TITLE"));
                                          }

                                      } catch (Exception e) {
                                          e.printStackTrace();
                                      }
                                      try {
                                          String notes = "";
                                          // Titles are joined with a trailing tab each, so "Phone"
                                          // and "Email" give "Phone\tEmail\t".
                                          for (String title : titles) {
                                              notes = notes + title + "\t";
                                          }
                                          String mime = "text/html; charset=UTF-8";
                                          // A null encoding makes loadData read the HTML as
                                          // URL-encoded text instead of base64, so % and # are escaped.
                                          String encoding = null;
                                          String html_data = String.format("<html><body style=\"text-align:justify\"> %s </body></Html>", notes);
                                          // Escaping % first keeps the %23 produced for # intact;
                                          // "Room #5, 10%" becomes "Room %235, 10%25".
                                          webView.loadData(html_data.replace("%", "%25").replace("#", "%23"), mime, encoding);
                                      } catch (Exception e) {
                                          e.printStackTrace();
                                      }
                                  } else if (status_code.equals("0")) {
                                      Toast.makeText(ContactUsFragment.this.getActivity(), msg, Toast.LENGTH_SHORT).show();
                                  } else if (status_code.equals("5")) {
                                      Toast.makeText(ContactUsFragment.this.getActivity(), msg, Toast.LENGTH_SHORT).show();
                                  }
                              } catch (Exception e) {
                                  e.printStackTrace();
                              }
                          }

                          @Override
                          public void onError(ANError anError) {
                              // Only a log entry is written on failure; no message reaches the
                              // user.
                              Log.e("ERROR", anError.toString());
                          }
                      }

                );


        return rootView;
    }
}
