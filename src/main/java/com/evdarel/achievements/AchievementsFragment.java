/*
 * Shows the achievement titles for the selected student's sub-institute and school year as one
 * block of HTML in a WebView, and returns to HomeFragment on back. onCreateView installs the back
 * handler and then posts the request. The asynchronous response adds each TITLE to
 * achievementTitles, joins the titles with tabs and loads the result into webView. Responses with
 * status 0 or 5 show the server's message as a toast instead.
 */
package com.evdarel.achievements;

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
import androidx.fragment.app.FragmentTransaction;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.crashlytics.android.Crashlytics;
import com.triz.vidhyadeepcampus.R;
import com.evdarel.AppConstants;
import com.evdarel.HomeFragment;
import com.evdarel.storage.StudentDataStore;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AchievementsFragment extends Fragment {

    WebView webView;

    /**
     * Filled in onResponse and read right after to build the HTML; it is not cleared before
     * filling.
     */
    ArrayList<String> achievementTitles = new ArrayList<>();
    StudentDataStore prefs;
    String selectedStudent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Fabric.with(getActivity(), new Crashlytics());

        View rootView = inflater.inflate(R.layout.achievements_main, container, false);

        getActivity().setTitle(getResources().getString(R.string.Achievements));

        prefs = new StudentDataStore(getActivity());
        selectedStudent = prefs.getValue("CURRENT_STUDENT_SELECTED");

        webView = (WebView)rootView.findViewById(R.id.webView1);
        TextView no_records = (TextView)rootView.findViewById(R.id.Norecord);
        TextView currentdate = (TextView)rootView.findViewById(R.id.currentDate);

        // The root view must be focusable and hold focus for the key listener to receive the back
        // key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acting on the release only keeps one press from replacing the fragment twice.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ) {

                    // Goes home without adding to the back stack, then resets the activity title
                    // to Home.
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, new HomeFragment());
                    transaction.commit();

                    getActivity().setTitle(getResources().getString(R.string.Home));

                    return true;
                }
                return false;
            }
        });

        // Unlike the video gallery request, only the selected student's sub-institute and school
        // year are sent.
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(AppConstants.baseUrl + "evdarel/Products/cms/mobile_apps/app_achivements.php");

        request.a("sub_institute_id",prefs.getStudentValue("SUB_INSTITUTE_ID",selectedStudent));
        request.a("syear",prefs.getStudentValue("STANDARD_SYEAR",selectedStudent));
        request.b("auth", "YOUR_AUTH_TOKEN");
        request.setPriority(Priority.HIGH);

        // getAsJSONObject returns at once; the WebView stays empty until the response is handled.
        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError anError) {
                // Failures are only logged, and the WebView stays empty.
                Log.e("ERROR",anError.toString());
            }

            @Override
            public void onResponse(JSONObject response) {

                Log.e("LOG+++",response.toString());

                try{

                    // A missing status_code or message throws into the outer catch, and nothing is
                    // shown.
                    String status_code = response.getString("status_code");
                    String message = response.getString("message");

                    if(status_code.equals("1"))
                    {
                        try{

                            JSONArray jsonArray = response.getJSONArray("data");
                            // A malformed entry ends the loop through the inner catch; titles read
                            // before it are still rendered below.
                            for(int i = 0;i<jsonArray.length();i++){

                                achievementTitles.add(jsonArray.getJSONObject(i).getString("TITLE"));
                            }
                        }
                        catch (Exception e) {

                            e.printStackTrace();
                        }

                        try{

                            // Each title is followed by a tab, so titles Sports and Music give
                            // Sports\tMusic\t. In HTML the tabs collapse to single spaces, and an
                            // empty list gives an empty body.
                            String data = "";
                            for(String title:achievementTitles){

                                data += title+"\t";
                            }
                            // Titles go into the HTML unescaped, so markup inside a title is
                            // rendered as markup. With a null encoding the data is read as
                            // URL-encoded, so % and # are escaped.
                            webView.loadData(String.format("<html><body style=\"text-align:justify\"> %s </body></Html>",data).replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    else if(status_code.equals("0"))
                    {
                        // Statuses 0 and 5 show the server's message; other codes are ignored.
                        Toast.makeText(getActivity(),message, Toast.LENGTH_SHORT).show();
                    }
                    else if(status_code.equals("5"))
                    {
                        Toast.makeText(getActivity(),message, Toast.LENGTH_SHORT).show();
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        return rootView;
    }

}
