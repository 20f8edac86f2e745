/*
 * Shows a month calendar with marked days for the selected student, and lists the events of a date
 * the user taps. When the view is created, one request fetches dated entries (a date and an event
 * type) for the student's ids. A successful reply fills the two static lists, saves them to
 * StudentDataStore and passes them to the calendar view. A change of displayed month reloads the
 * pair from the store instead of fetching again. Tapping a date posts a second request, and its
 * reply fills three parallel lists that CalendarAdapter reads by position.
 */
package com.evdarel.calendar;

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
import com.crashlytics.android.Crashlytics;
import com.mustafaferhan.MFCalendarView;
import com.mustafaferhan.onMFCalendarViewListener;
import com.triz.vidhyadeepcampus.R;
import com.evdarel.HomeFragment;
import com.evdarel.AppConstants;
import com.evdarel.storage.StudentDataStore;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarFragment extends Fragment {

    MFCalendarView calendarView;
    /**
     * Static, so every instance shares it. onCreateView gives it a fresh list, and the month
     * listener replaces it with the list read from the store.
     */
    public static ArrayList<String> attendanceDays;
    /**
     * Paired with attendanceDays by index: entry i of each comes from the same element of the
     * calendar reply, so both lists must always be filled and cleared together.
     */
    public static ArrayList<String> statusDays;

    RecyclerView listView;

    StudentDataStore prefs;
    String selectedStudent;

    /**
     * Parallel lists: index i of each holds a field of element i of the detail reply's data array.
     * The adapter reads dates and titles by position and takes its row count from eventTitles.
     */
    ArrayList<String> eventDates = new ArrayList<>();
    ArrayList<String> eventTitles = new ArrayList<>();
    ArrayList<String> eventDescriptions = new ArrayList<>();
    /**
     * Shown in place of the list when the tapped date has no events.
     */
    TextView noRecordText;
    /** The date tapped last; a reply for any other date is dropped. */
    String requestedDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Fabric.with(getActivity(), new Crashlytics());
        View view = inflater.inflate(R.layout.calendar_main, container, false);

        getActivity().setTitle(getResources().getString(R.string.Calendar));

        prefs = new StudentDataStore(getActivity());
        // This key picks which student's values every getStudentValue call below returns, so all
        // three requests are made for the same student.
        selectedStudent = prefs.getValue("CURRENT_STUDENT_SELECTED");

        // Created before the listener and the request are set up, so the clear calls in the month
        // listener and in the reply handler always have a list to work on.
        attendanceDays = new ArrayList<>();
        statusDays = new ArrayList<>();

        noRecordText = view.findViewById(R.id.Norecord);

        listView = view.findViewById(R.id.list_view);
        calendarView = view.findViewById(R.id.mFCalendarView);

        calendarView.setOnCalendarViewListener(new onMFCalendarViewListener() {
            @Override
            public void onDisplayedMonthChanged(int month, int year, String currentDate) {
                // These clears act on the lists held before the reassignment below, which then
                // points both fields at the lists read from the store.
                attendanceDays.clear();
                statusDays.clear();

                // Restore the marked days saved from the last calendar response
                attendanceDays = prefs.getStringList("AttendanceDays");
                statusDays = prefs.getStringList("StatusDays");

                // Same call the calendar reply makes after a fetch, here fed with the stored copy.
                calendarView.a(attendanceDays, statusDays);
            }

            @Override
            public void onDateChanged(String selectedDate) {
                // One detail request goes out per tapped date; only the reply for the date tapped
                // last fills the list.
                requestedDate = selectedDate;
                // Carries the same three student values as the calendar request below, plus
                // school_date set to the date string the calendar listener supplies.
                ANRequest.PostRequestBuilder request = AndroidNetworking.post(AppConstants.baseUrl + "school/Products/cms/mobile_apps/app_calendar_detail.php");
                request.a("student_id", prefs.getStudentValue("STUDENT_ID", selectedStudent));
                request.a("syear", prefs.getStudentValue("STANDARD_SYEAR", selectedStudent));
                request.a("sub_institute_id", prefs.getStudentValue("SUB_INSTITUTE_ID", selectedStudent));
                request.a("school_date", selectedDate);
                request.b("auth", "YOUR_AUTH_TOKEN");
                request.setPriority(Priority.HIGH);

                request.build().getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.e("LOG+++", response.toString());
                        // The callback captured selectedDate when the request went out. For
                        // example, tap the 5th and then the 6th: if the 5th's reply arrives late,
                        // requestedDate already holds the 6th, so that reply returns here.
                        if (!selectedDate.equals(requestedDate)) {
                            return;
                        }
                        try {
                            String status_code = response.getString("status_code");
                            String message = response.getString("message");

                            // "1" fills the list; "0" and "5" show the server's message as a
                            // toast; any other code changes nothing. A missing status_code or
                            // message key throws, and the outer catch swallows it.
                            if (status_code.equals("1")) {

                                // Cleared first so rows from the previously tapped date are not
                                // appended to.
                                eventDates.clear();
                                eventTitles.clear();
                                eventDescriptions.clear();

                                try {
                                    JSONArray courseArray = response.getJSONArray("data");
                                    for (int i = 0; i < courseArray.length(); i++) {
                                        // getString throws when an element lacks school_date,
                                        // title or description. The loop then stops, and the
                                        // adapter lines below are skipped because they share this
                                        // try.
                                        eventDates.add(courseArray.getJSONObject(i).getString("school_date"));
                                        eventTitles.add(courseArray.getJSONObject(i).getString("title"));
                                        eventDescriptions.add(courseArray.getJSONObject(i).getString("description"));
                                    }
                                    listView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    // A new adapter on each reply. It reads the fragment's lists
                                    // directly, so it always reflects their current contents.
                                    listView.setAdapter(new CalendarAdapter());
                                    // With no events no row is bound, so the toggle in
                                    // onBindViewHolder cannot show the "no record" text.
                                    noRecordText.setVisibility(eventTitles.isEmpty() ? View.VISIBLE : View.GONE);
                                    listView.setVisibility(eventTitles.isEmpty() ? View.GONE : View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (status_code.equals("0")) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            } else if (status_code.equals("5")) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e("ERROR", anError.toString());
                        if (!selectedDate.equals(requestedDate)) {
                            return;
                        }
                        // The previous date's events do not belong to this one.
                        eventTitles.clear();
                        // Only eventTitles is cleared. The item count follows that list alone, so
                        // the new adapter binds no rows and never reads the other two lists.
                        listView.setAdapter(new CalendarAdapter());
                        Toast.makeText(listView.getContext(), "Please check internet connection", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // The view must be focusable and hold focus, or the key listener below gets no Back
        // events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back replaces this fragment with HomeFragment instead of popping the back stack,
                // once per press, on the release.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    FragmentTransaction fragmentManager = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentManager.replace(R.id.container, new HomeFragment());
                    fragmentManager.commit();

                    getActivity().setTitle(getResources().getString(R.string.Home));
                    return true;
                }
                return false;
            }
        });

        // Initial fetch, made once per view creation. It carries no school_date, unlike the detail
        // request.
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(AppConstants.baseUrl + "school/Products/cms/mobile_apps/app_calendar.php");
        request.a("student_id", prefs.getStudentValue("STUDENT_ID", selectedStudent));
        request.a("syear", prefs.getStudentValue("STANDARD_SYEAR", selectedStudent));
        request.a("sub_institute_id", prefs.getStudentValue("SUB_INSTITUTE_ID", selectedStudent));
        request.b("auth", "YOUR_AUTH_TOKEN");
        request.setPriority(Priority.HIGH);

        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {

                Log.e("LOG+++", response.toString());
                try {
                    String status_code = response.getString("status_code");
                    String message = response.getString("message");

                    // Same status handling as the detail reply: "1" marks the calendar, "0" and
                    // "5" toast the server's message, and other codes do nothing.
                    if (status_code.equals("1")) {

                        // These are the lists created in this onCreateView call, emptied so that a
                        // reply only holds entries from its own data array.
                        attendanceDays.clear();
                        statusDays.clear();

                        try {
                            JSONArray courseArray = response.getJSONArray("data");
                            for (int i = 0; i < courseArray.length(); i++) {
                                // Both lists grow in the same iteration, which keeps them
                                // index-aligned unless event_type is missing after school_date was
                                // already added.
                                attendanceDays.add(courseArray.getJSONObject(i).getString("school_date"));
                                statusDays.add(courseArray.getJSONObject(i).getString("event_type"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The save sits outside the inner try, so whatever was parsed before a
                        // failure is still stored and shown. onDisplayedMonthChanged later
                        // restores these two keys without a request.
                        prefs.putStringList(attendanceDays, "AttendanceDays");
                        prefs.putStringList(statusDays, "StatusDays");

                        calendarView.a(attendanceDays, statusDays);

                    } else if (status_code.equals("0")) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    } else if (status_code.equals("5")) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                // A failed fetch is only logged. The lists stay empty until a month change
                // restores a copy saved earlier.
                Log.e("ERROR", anError.toString());
            }
        });
        return view;
    }

    /**
     * An inner class, so it reads the fragment's event lists and views directly instead of holding
     * its own data.
     */
    class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.AttendanceViewHolder> {

        @Override
        public AttendanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AttendanceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.attandence_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(AttendanceViewHolder holder, int position) {

            // The empty-state toggle runs only while a row is being bound. With zero events
            // nothing is bound, so the reply handler shows the "no record" text instead.
            if (eventTitles.size() > 0) {
                noRecordText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else {
                noRecordText.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            // Serial numbers are one-based: position 0 shows "1.", position 4 shows "5.".
            holder.srNo.setText(String.valueOf(position + 1) + ".");
            // eventDates has the same length as eventTitles after a successful parse, because both
            // are filled in one loop. The only exception is the error path, where eventTitles is
            // cleared and no row is bound.
            holder.eventDate.setText(eventDates.get(position));
            holder.title.setText(eventTitles.get(position));

        }

        @Override
        public int getItemCount() {
            // Row count follows eventTitles only, which is why clearing just that list in onError
            // empties the view.
            return eventTitles.size();
        }

        class AttendanceViewHolder extends RecyclerView.ViewHolder {

            TextView eventDate, title, srNo;

            AttendanceViewHolder(View itemView) {
                super(itemView);

                eventDate = itemView.findViewById(R.id.event_date);
                title = itemView.findViewById(R.id.title);
                srNo = itemView.findViewById(R.id.sr_no);
                LinearLayout items = itemView.findViewById(R.id.items);
            }
        }
    }
}
