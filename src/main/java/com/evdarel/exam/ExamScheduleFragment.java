/*
 * Shows the selected student's exam schedule as a numbered list. When the view is created, the
 * fragment reads the current student from StudentDataStore and sends a high-priority POST built
 * from that student's stored values. A successful reply refills four parallel lists (titles,
 * dates, start times and end times), and ExamAdapter binds rows by reading those lists at the same
 * position. The row count comes from titles. The BACK key is intercepted so that it swaps in the
 * home screen.
 */
package com.evdarel.exam;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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
import com.triz.vidhyadeepcampus.R;
import com.evdarel.AppConstants;
import com.evdarel.HomeFragment;
import com.evdarel.storage.StudentDataStore;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamScheduleFragment extends Fragment {
    /**
     * These lists run in parallel, so index i of each one belongs to the same exam entry. They are
     * written only by the response handler, which clears them before each refill.
     */
    ArrayList<String>titles = new ArrayList<>();
    ArrayList<String>dates = new ArrayList<>();
    ArrayList<String>fromTimes = new ArrayList<>();
    ArrayList<String>toTimes = new ArrayList<>();
    StudentDataStore preferenceStore;
    /**
     * Student key read from "CURRENT_STUDENT_SELECTED". It is appended to every per-student lookup
     * below.
     */
    String selectedStudent;
    RecyclerView recyclerView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Crash reporting is set up with the hosting activity before the view is built.
        Fabric.with(getActivity(), new Crashlytics());
        View view = inflater.inflate(R.layout.circular_main, container, false);

        // A new store is made on each view creation. Its fallback value therefore starts at "-"
        // here.
        preferenceStore = new StudentDataStore(getActivity());

        getActivity().setTitle(getResources().getString(R.string.ExamSchedule));

        // If the key is missing, this returns "-", because this new store has not returned any
        // value yet.
        selectedStudent = preferenceStore.getValue("CURRENT_STUDENT_SELECTED");

        // The root view must be focusable in touch mode and must hold focus, or the key listener
        // below never receives BACK.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // BACK replaces the container with the home screen rather than popping the back
                // stack. It runs on release only, and returning true consumes the event.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
                {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.container, new HomeFragment());
                    ft.commit();
                    getActivity().setTitle(getResources().getString(R.string.Home));

                    return true;
                }
                return false;
            }
        });

        // The list has no adapter until a successful reply arrives, so it shows nothing before
        // then or after a failure.
        recyclerView = (RecyclerView) view.findViewById(R.id.list_view);

        ANRequest.PostRequestBuilder call = AndroidNetworking.post(AppConstants.baseUrl + "school/Products/cms/mobile_apps/app_examschedule.php");

        // Per-student values are read under "<element>_<selectedStudent>"; for example, STUDENT_ID
        // with student "12" reads the key "STUDENT_ID_12". The store keeps its last returned value
        // as the fallback, so a missing key here repeats the value read just before it.
        call.a("student_id", preferenceStore.getStudentValue("STUDENT_ID", selectedStudent));
        call.a("syear", preferenceStore.getStudentValue("STANDARD_SYEAR", selectedStudent));
        call.a("sub_institute_id", preferenceStore.getStudentValue("SUB_INSTITUTE_ID", selectedStudent));
        call.a("standard_id", preferenceStore.getStudentValue("STANDARD_ID", selectedStudent));
        call.b("auth", "YOUR_AUTH_TOKEN");

        // HIGH priority applies to this request only.
        call.setPriority(Priority.HIGH);

        // The request runs asynchronously. The listener fires after onCreateView has already
        // returned the view.
        call.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onError(ANError anError) {
                // Failures are only logged. The list stays empty and the user sees no message.
                Log.e("ERROR", anError.toString());
            }

            @Override
            public void onResponse(JSONObject response) {
                Log.e("LOG+++", response.toString());
                try {
                    // getString throws if status_code or message is absent, and the outer catch
                    // then swallows it, so nothing is shown. Code "1" fills the list, "0" and "5"
                    // show the server message in a toast, and any other code does nothing.
                    String status_code = response.getString("status_code");
                    String responseMessage = response.getString("message");

                    if(status_code.equals("1")) {
                        // Clearing first keeps a repeated reply from appending duplicate rows.
                        titles.clear();
                        dates.clear();
                        fromTimes.clear();
                        toTimes.clear();

                        // If an entry lacks its date or title, the loop stops there. Rows added
                        // before it stay, and the adapter is still attached below.
                        try {
                            JSONArray data = response.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                dates.add(data.getJSONObject(i).getString("on_date"));
                                titles.add(data.getJSONObject(i).getString("title"));
                                // optString yields "" for a missing key, so an entry without times
                                // still adds its row with blank times.
                                fromTimes.add(data.getJSONObject(i).optString("from_time"));
                                toTimes.add(data.getJSONObject(i).optString("to_time"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A fresh layout manager and adapter are attached on each successful
                        // reply. The adapter reads the fragment's lists directly, so no data is
                        // handed to it.
                        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(llm);
                        recyclerView.setAdapter(new ExamAdapter());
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
     * Holds no data of its own. Every bind and count reads the enclosing fragment's lists.
     */
    class ExamAdapter extends RecyclerView.Adapter<ExamAdapter.ExamViewHolder>{

        @Override
        public ExamAdapter.ExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ExamViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_item_layout,parent,false));
        }

        @Override
        public void onBindViewHolder(ExamAdapter.ExamViewHolder holder, int position) {
            // Numbering is one-based, so position 0 shows "1.".
            holder.srNoText.setText((position+1)+".");
            // The label is parsed from HTML into a bold span. TextUtils.concat then joins it with
            // the plain value and keeps the span.
            holder.subjectText.setText(TextUtils.concat(Html.fromHtml("<b>Title:- </b> \n"), titles.get(position)));
            holder.dateText.setText(TextUtils.concat(Html.fromHtml("<b>Date:- </b> \n"), dates.get(position)));
            holder.fromTimeText.setText(TextUtils.concat(Html.fromHtml("<b>From-Time:- </b> \n"), fromTimes.get(position)));
            holder.toTimeText.setText(TextUtils.concat(Html.fromHtml("<b>To-Time:- </b> \n"), toTimes.get(position)));
        }

        @Override
        public int getItemCount() {
            // Rows are counted by titles alone, and every other list is read at the same position.
            return titles.size();
        }

        class ExamViewHolder extends RecyclerView.ViewHolder {
            TextView subjectText, srNoText, dateText, fromTimeText, toTimeText;
            ExamViewHolder(View itemView) {
                super(itemView);
                subjectText = (TextView) itemView.findViewById(R.id.subject_name);
                srNoText = (TextView) itemView.findViewById(R.id.sr_no);
                LinearLayout itemsLayout = (LinearLayout) itemView.findViewById(R.id.items);
                dateText = (TextView) itemView.findViewById(R.id.subject_date);
                fromTimeText = (TextView) itemView.findViewById(R.id.from_time_);
                toTimeText = (TextView) itemView.findViewById(R.id.to_time_);
            }
        }
    }
}
