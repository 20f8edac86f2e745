/*
 * Shows the selected student's attendance as calendar marks and, for a chosen day, as a list of
 * subjects. On creation it posts the student's identifiers to the attendance endpoint. A status
 * "1" reply fills attendanceDates and statusDays in step, saves both to StudentDataStore and hands
 * them to the calendar. Picking a date posts that date to the detail endpoint and fills three
 * parallel lists that AttendanceAdapter reads by position. When the displayed month changes, the
 * calendar lists are reloaded from the store, so the saved copies link the summary request to
 * later calendar events. The back key returns to HomeFragment.
 */
package com.evdarel.attendance;

import android.graphics.Color;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.mustafaferhan.MFCalendarView;
import com.triz.vidhyadeepcampus.R;
import com.evdarel.AppConstants;
import com.evdarel.HomeFragment;
import com.evdarel.storage.StudentDataStore;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceFragment extends Fragment {

    TextView noRecordView;
    RecyclerView recyclerView;
    /**
     * Parallel per-subject lists for the chosen day: index i in each describes the same subject.
     * The attendance value is read with getString and added first, so an item without it adds
     * nothing to any of the three lists.
     */
    ArrayList<String> attendances = new ArrayList<>();
    ArrayList<String> subjectNames = new ArrayList<>();
    ArrayList<String> subjectTypes = new ArrayList<>();
    MFCalendarView calendarView;
    TextView currentDate;
    /**
     * These are static, so every instance of this fragment shares them and other classes can reach
     * them. They are replaced with new lists in onCreateView, and onDisplayedMonthChanged points
     * them at the lists the store returns.
     */
    public static ArrayList<String> attendanceDates;
    public static ArrayList<String> statusDays;
    StudentDataStore pref;

    String selectedStudent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Fabric.with(getActivity(), new com.crashlytics.android.Crashlytics());
        final View view = inflater.inflate(R.layout.attendance_main, container, false);

        getActivity().setTitle(getResources().getString(R.string.Attendance));

        pref = new StudentDataStore(getActivity());

        selectedStudent = pref.getValue("CURRENT_STUDENT_SELECTED");


        // Fresh lists are made here, before any callback can run, because both request callbacks
        // clear and refill them.
        attendanceDates = new ArrayList<String>();
        statusDays = new ArrayList<String>();

        noRecordView = view.findViewById(R.id.Norecord);
        currentDate = view.findViewById(R.id.currentDate);

        recyclerView = (RecyclerView) view.findViewById(R.id.list_view);

        calendarView = view.findViewById(R.id.mFCalendarView);
        calendarView.setOnCalendarViewListener(new com.mustafaferhan.onMFCalendarViewListener() {
            @Override
            public void onDateChanged(String date) {

                // The date string from the calendar is shown as received and sent unchanged as
                // "school_date".
                currentDate.setText(date);

                ANRequest.PostRequestBuilder api = AndroidNetworking.post(AppConstants.baseUrl + "schoolapp/Products/cms/mobile_apps/app_attendance_detail.php");
                api.a("student_id", pref.getStudentValue("STUDENT_ID", selectedStudent));
                api.a("syear", pref.getStudentValue("STANDARD_SYEAR", selectedStudent));
                api.a("school_date", date);
                api.b("auth", "YOUR_AUTH_TOKEN");
                api.setPriority(Priority.HIGH);
                api.build().getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.e("LOG+++", response.toString());

                        // The day lists are emptied, and any existing adapter is told so, before
                        // the status is checked. A failed, non-"1" or unparsable reply therefore
                        // leaves an empty list rather than the previous day's rows.
                        attendances.clear();
                        subjectNames.clear();
                        subjectTypes.clear();
                        if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();

                        try {
                            // Parsing json object response
                            // response will be a json object

                            String status_code = response.getString("status_code");
                            String msg = response.getString("message");

                            if (status_code.equals("1")) {

                                // A status "1" day response refills the in-memory calendar lists
                                // from the copies saved in the store, if any, so the calendar
                                // keeps its marks.
                                attendanceDates.clear();
                                statusDays.clear();
                                // A null check is needed because nothing may have been saved yet,
                                // for example when the summary request has not completed.
                                ArrayList<String> savedDays = pref.getStringList("AttendanceDays");
                                if (savedDays != null) {
                                    attendanceDates.addAll(savedDays);
                                    statusDays.addAll(pref.getStringList("StatusDays"));
                                }

                                // Here the adapter is attached inside the try, so a parse failure
                                // on any item skips attaching it, and the old adapter (already
                                // emptied above) stays in place.
                                try {
                                    JSONArray jsonArray = response.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        // Pulling items from the array
                                        attendances.add(jsonArray.getJSONObject(i).getString("attendance"));
                                        subjectNames.add(jsonArray.getJSONObject(i).optString("subject_name"));
                                        subjectTypes.add(jsonArray.getJSONObject(i).optString("subject_type"));

                                    }

                                    // Each successful day reply installs a new layout manager and
                                    // adapter.
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                                    recyclerView.setLayoutManager(layoutManager);
                                    AttendanceAdapter recyclerViewAdapter = new AttendanceAdapter();
                                    recyclerView.setAdapter(recyclerViewAdapter);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            } else if (status_code.equals("0")) {
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                            } else if (status_code.equals("5")) {
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // If an error occurs, this prints the error to the log

                        Log.e("ERROR", error.toString());
                    }
                });

            }

            @Override
            public void onDisplayedMonthChanged(int month, int year, String date) {
                // After clearing, the fields are pointed at the lists read from the store,
                // replacing those created in onCreateView; later clears in onDateChanged act on
                // these store lists.
                attendanceDates.clear();
                statusDays.clear();

                attendanceDates = pref.getStringList("AttendanceDays");
                statusDays = pref.getStringList("StatusDays");

                calendarView.a(attendanceDates, statusDays);

            }
        });

        // The root view must be focusable in touch mode and hold focus, or its OnKeyListener never
        // receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener(){

                    @Override
                    public boolean onKey( View v, int keyCode, KeyEvent event ){
                        // Only ACTION_UP is acted on, so one press replaces the fragment once, and
                        // returning true consumes it.
                        if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ){
                            FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
                            fm.replace(R.id.container, new HomeFragment());
                            fm.commit();
                            getActivity().setTitle(getResources().getString(R.string.Home));
                            return true;
                        }
                        return false;
                    }
                } );

                // The summary request sends only the student id and school year, with no date, and
                // runs once per onCreateView; its result marks the calendar and is saved for later
                // reloads.
                ANRequest.PostRequestBuilder api = AndroidNetworking.post(AppConstants.baseUrl + "schoolapp/Products/cms/mobile_apps/app_attendance.php");
                api.a("student_id", pref.getStudentValue("STUDENT_ID", selectedStudent));
                api.a("syear", pref.getStudentValue("STANDARD_SYEAR", selectedStudent));
                api.b("auth", "YOUR_AUTH_TOKEN");
                api.setPriority(Priority.HIGH);
                api.build().getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.e("LOG+++", response.toString());

                        try {
                            // Parsing json object response
                            // response will be a json object

                            String status_code = response.getString("status_code");
                            String msg = response.getString("message");

                            // As with the day request, "0" and "5" only show the server's message,
                            // and any other code does nothing.
                            if (status_code.equals("1")) {

                                // Each "data" item adds its status and its date at the same index;
                                // an item carrying "P" and some date gives statusDays[i] = "P" and
                                // attendanceDates[i] = that date.
                                attendanceDates.clear();
                                statusDays.clear();

                                try {
                                    JSONArray jsonArray = response.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        // Pulling items from the array
                                        statusDays.add(jsonArray.getJSONObject(i).getString("attendance"));
                                        attendanceDates.add(jsonArray.getJSONObject(i).getString("school_date"));

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The lists are saved even when parsing stopped early, keeping
                                // whatever was read. These saved copies are what onDateChanged and
                                // onDisplayedMonthChanged reload.
                                pref.putStringList(attendanceDates, "AttendanceDays");
                                pref.putStringList(statusDays, "StatusDays");

                                calendarView.a(attendanceDates, statusDays);

                            } else if (status_code.equals("0")) {
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                            } else if (status_code.equals("5")) {
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // If an error occurs, this prints the error to the log

                        Log.e("ERROR", error.toString());
                    }
                });

        return view;
    }

    /**
     * The adapter holds no copy of the data; it reads the fragment's three day lists directly, so
     * clearing them and calling notifyDataSetChanged empties the visible list.
     */
    class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.AttendanceViewHolder> {

        class AttendanceViewHolder extends RecyclerView.ViewHolder {

            TextView subjectType;
            TextView attendanceText;
            TextView subjectName;
            TextView serialNo;
            /**
             * The row container is kept so its background can be coloured by attendance status in
             * onBindViewHolder.
             */
            LinearLayout row;
            AttendanceViewHolder(View itemView) {
                super(itemView);
                subjectType = itemView.findViewById(R.id.subject_type);
                attendanceText = itemView.findViewById(R.id.attendance);
                subjectName = itemView.findViewById(R.id.subject_name);
                serialNo = itemView.findViewById(R.id.sr_no);
                row = itemView.findViewById(R.id.items);
            }
        }

        @Override
        public AttendanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated from item_layout with the parent passed but not attached, as
            // RecyclerView requires.
            return new AttendanceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(AttendanceViewHolder holder, final int position) {

            if (attendances.size() >= 0) {
                noRecordView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                noRecordView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                recyclerView.getRecycledViewPool().clear();
                notifyDataSetChanged();
            }

            // Positions are zero-based, so the first subject shows "1.".
            holder.serialNo.setText(String.valueOf(position + 1) + ".");

            // "A" and "P" set their text and row colour. Any other value shows the code itself on
            // a plain row, so a recycled row never keeps what it showed before.
            if (attendances.get(position).toString().equals("A")) {
                holder.attendanceText.setText("Absent");
                holder.row.setBackgroundColor(Color.parseColor("#FF0000"));

            } else if (attendances.get(position).toString().equals("P")) {
                holder.attendanceText.setText("Present");
                holder.row.setBackgroundColor(Color.parseColor("#006400"));
            } else {
                holder.attendanceText.setText(attendances.get(position));
                holder.row.setBackgroundColor(Color.TRANSPARENT);
            }

            // Type and name are read at the same position as the attendance value, which the
            // parallel filling in onDateChanged allows.
            holder.subjectType.setText("Subject Type :- " + subjectTypes.get(position));
            holder.subjectName.setText("Subject Name :- " + subjectNames.get(position));
        }

        @Override
        public int getItemCount() {
            // The attendance list sets the row count; the name and type lists have the same
            // length.
            return attendances.size();
        }
    }
}
