/*
 * Lists the selected student's notifications and lets a tap open the screen that each notification
 * names. On view creation the fragment reads the current student from StudentDataStore, posts that
 * student's stored values, and refills four parallel lists (dates, types, target screens and
 * descriptions) from the JSON reply. NotificationAdapter binds rows from those lists, with dates
 * setting the row count. A tap reads the row's open_window value and passes the matching fragment
 * to openFragment, which replaces the container. BACK is intercepted to show the home screen.
 */
package com.evdarel.notification;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.evdarel.Menu.MenuAdapter;
import com.evdarel.Photo.AlbumFragment;
import com.evdarel.Video.VideoGalleryFragment;
import com.evdarel.assignment.AssignmentFragment;
import com.evdarel.attendance.AttendanceFragment;
import com.evdarel.circular.CircularFragment;
import com.evdarel.exam.ExamScheduleFragment;
import com.evdarel.storage.StudentDataStore;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationFragment extends androidx.fragment.app.Fragment {
    /**
     * These lists run in parallel by index. openWindows is never displayed; it only chooses where
     * a tap on the row leads.
     */
    ArrayList<String>dates = new ArrayList<>();
    ArrayList<String>types = new ArrayList<>();
    ArrayList<String>openWindows = new ArrayList<>();
    ArrayList<String>descriptions = new ArrayList<>();
    StudentDataStore preferenceStore;
    String selectedStudent;
    RecyclerView recyclerView;

    // Replaces the container content on the UI thread and then clears the fragment manager's fragment list
    private void openFragment(final androidx.fragment.app.Fragment fragment, final boolean addToBackstack) {

        // runOnUiThread runs the transaction at once when already on the UI thread, and otherwise
        // posts it there. Every call in this file passes true for addToBackstack.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                if(addToBackstack)
                    ft.addToBackStack(null);
                ft.replace(R.id.container, fragment);
                ft.commit();
                getActivity().getSupportFragmentManager().getFragments().clear();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Crash reporting is set up with the hosting activity before the view is built.
        Fabric.with(getActivity(), new Crashlytics());
        View view = inflater.inflate(R.layout.circular_main, container, false);

        // A new store is made on each view creation, so its fallback value starts at "-".
        preferenceStore = new StudentDataStore(getActivity());

        getActivity().setTitle(getResources().getString(R.string.notification));

        selectedStudent = preferenceStore.getValue("CURRENT_STUDENT_SELECTED");

        // Without focus in touch mode the root view never receives the BACK key event.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // BACK replaces the container with the home screen rather than popping. This runs
                // once, on the release, and returning true consumes the event.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
                {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.container, new HomeFragment());
                    ft.commit();
                    getActivity().setTitle(getResources().getString(R.string.Home));

                    ArrayList<String> menuOptions = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.menuOptions)));
                    MenuAdapter adapter = new MenuAdapter(menuOptions);

                    return true;
                }
                return false;
            }
        });

        // The list gets an adapter only after a reply with status "1".
        recyclerView = (RecyclerView) view.findViewById(R.id.list_view);

        ANRequest.PostRequestBuilder call = AndroidNetworking.post(AppConstants.baseUrl + "school/Products/cms/mobile_apps/app_notification.php");

        // Values are read under "<element>_<selectedStudent>". A missing key repeats the value the
        // store returned just before it, because the store shares one fallback across calls.
        call.a("student_id", preferenceStore.getStudentValue("STUDENT_ID", selectedStudent));
        call.a("syear", preferenceStore.getStudentValue("STANDARD_SYEAR", selectedStudent));
        call.a("sub_institute_id", preferenceStore.getStudentValue("SUB_INSTITUTE_ID", selectedStudent));
        call.a("standard_id", preferenceStore.getStudentValue("STANDARD_ID", selectedStudent));
        call.b("auth", "YOUR_AUTH_TOKEN");

        call.setPriority(Priority.HIGH);

        // The request is asynchronous, so the lists are filled only after this view has been
        // returned.
        call.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError anError) {
                // Errors are only logged, and the list stays empty.
                Log.e("ERROR", anError.toString());
            }

            @Override
            public void onResponse(JSONObject response) {
                Log.e("LOG+++", response.toString());
                try {
                    // If status_code or message is absent, the outer catch swallows the exception.
                    // Code "1" fills the list, "0" and "5" toast the server message, and any other
                    // code does nothing.
                    String status_code = response.getString("status_code");
                    String responseMessage = response.getString("message");

                    if(status_code.equals("1")) {
                        // All four lists are cleared together so they stay aligned for the new
                        // data.
                        dates.clear();
                        types.clear();
                        openWindows.clear();
                        descriptions.clear();

                        // An entry without a date stops the loop there, and rows already added
                        // stay. A missing type, window or description reads as empty text.
                        try {
                            JSONArray data = response.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                // A missing date makes getString throw. That ends the loop at this
                                // entry before any of its fields are added.
                                dates.add(data.getJSONObject(i).getString("notification_date"));
                                types.add(data.getJSONObject(i).optString("notification_type"));
                                openWindows.add(data.getJSONObject(i).optString("open_window"));
                                descriptions.add(data.getJSONObject(i).optString("notification_description"));

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A new adapter is attached per successful reply and reads the fragment's
                        // lists directly.
                        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(llm);
                        recyclerView.setAdapter(new NotificationAdapter());
                    }
                    else if(status_code.equals("0")){
                        Toast.makeText(getActivity(), responseMessage, Toast.LENGTH_SHORT).show();
                    }
                    else if(status_code.equals("5")){
                        Toast.makeText(getActivity(), responseMessage, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        return view;
    }

    /**
     * Keeps no data itself and binds straight from the fragment's lists.
     */
    class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>{

        @Override
        public NotificationAdapter.NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NotificationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.noti_item,parent,false));
        }

        @Override
        public void onBindViewHolder(NotificationAdapter.NotificationViewHolder holder, final int position) {
            // The description goes to the view with id noti_type, and the type goes to noti_title,
            // as the holder assigns them.
            holder.descriptionText.setText(descriptions.get(position));
            holder.dateText.setText(dates.get(position));
            holder.typeText.setText(types.get(position));

            // Opens the screen named by the notification's open_window value
            holder.itemsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured when this row was bound. Matching ignores
                    // case, so "exam" and "EXAM" both open the exam schedule. A value that matches
                    // no branch, including the "" stored for a missing open_window, does nothing.
                    String openWindow = openWindows.get(position);
                    if(openWindow.equalsIgnoreCase("NOTIFICATION")) {
                        // This opens a fresh copy of this same screen, which repeats the request.
                        openFragment(new NotificationFragment(), true);
                    }

                    else if(openWindow.equalsIgnoreCase("VIDEO_GALLERY")) {
                        openFragment(new VideoGalleryFragment(), true);
                    }

                    else if(openWindow.equalsIgnoreCase("PHOTO_GALLERY")){
                        openFragment(new AlbumFragment(), true);
                    }

                    else if(openWindow.equalsIgnoreCase("CIRCULAR")){
                        openFragment(new CircularFragment(), true);
                    }

                    else if(openWindow.equalsIgnoreCase("EXAM")){
                        openFragment(new ExamScheduleFragment(), true);
                    }

                    else if(openWindow.equalsIgnoreCase("ASSIGNMENT")){
                        openFragment(new AssignmentFragment(), true);
                    }

                    else if(openWindow.equalsIgnoreCase("ATTENDANCE")){
                        openFragment(new AttendanceFragment(), true);
                    }

                    else if(openWindow.equalsIgnoreCase("OpenRemarks")){

                    }

                    else if(openWindow.equalsIgnoreCase("OpenHomework")){

                    }
                }
            });
        }

        // Item ids run in reverse of the list order
        @Override
        public long getItemId(int position) {
            // For example, with 3 rows, position 0 gets id 2 and position 2 gets id 0.
            return (dates.size()-position-1);
        }

        @Override
        public int getItemCount() {
            // Row count follows dates, the list whose key each entry must have.
            return dates.size();
        }

        /**
         * Looks up the row's views once, when the row is created.
         */
        class NotificationViewHolder extends RecyclerView.ViewHolder {
            TextView typeText, dateText, descriptionText;
            LinearLayout itemsLayout;
            NotificationViewHolder(View itemView) {
                super(itemView);
                typeText = (TextView) itemView.findViewById(R.id.noti_title);
                // The whole row container is what receives taps.
                itemsLayout = (LinearLayout) itemView.findViewById(R.id.items);
                dateText = (TextView) itemView.findViewById(R.id.noti_date);
                descriptionText = (TextView) itemView.findViewById(R.id.noti_type);
            }
        }
    }

}
