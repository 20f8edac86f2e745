/*
 * Shows the selected student's assignments as a list fetched from the server each time the view is
 * created. onCreateView reads the student's identifiers from StudentDataStore and posts them to
 * the assignment endpoint. A status "1" reply fills five parallel lists, one entry per assignment,
 * and then attaches a new AssignmentAdapter that reads those lists by position. The back key swaps
 * this fragment for HomeFragment. Tapping an attachment opens an image viewer, a PDF chooser or
 * BookPlan, chosen from the attachment URL's text.
 */
package com.evdarel.assignment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.triz.vidhyadeepcampus.R;
import com.evdarel.AppConstants;
import com.evdarel.BookPlan;
import com.evdarel.FullImage;
import com.evdarel.HomeFragment;
import com.evdarel.storage.StudentDataStore;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssignmentFragment extends Fragment {
    RecyclerView recyclerView;
    /**
     * These five lists stay parallel: index i in each holds one field of the i-th item of the
     * reply's "data" array. Only the date is read with getString, and it is added first, so an
     * item without a date adds nothing to any list and their lengths stay equal.
     */
    ArrayList<String> assignmentDates = new ArrayList<>();
    ArrayList<String> assignmentTitles = new ArrayList<>();
    ArrayList<String> assignmentDescriptions = new ArrayList<>();
    ArrayList<String> assignmentTypes = new ArrayList<>();
    ArrayList<String> assignmentImages = new ArrayList<>();

    StudentDataStore pref;
    String selectedStudent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Fabric.with(getActivity(), new com.crashlytics.android.Crashlytics());
        final View view = inflater.inflate(R.layout.circular_main, container, false);
        pref = new StudentDataStore(getActivity());
        getActivity().setTitle(getResources().getString(R.string.Assignment));

        // The stored key picks the student whose values getStudentValue returns for the request
        // fields below.
        selectedStudent = pref.getValue("CURRENT_STUDENT_SELECTED");

        // The root view must be focusable in touch mode and hold focus, or its OnKeyListener never
        // receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener(){

            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ){
                // Only ACTION_UP is acted on, so one press replaces the fragment once; returning
                // true consumes the event so the activity does not also handle it.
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

        recyclerView = view.findViewById(R.id.list_view);

        // The request is sent once per onCreateView, and no adapter is set until a status "1"
        // reply arrives, so the list stays empty until then and on any failure.
        ANRequest.PostRequestBuilder api = AndroidNetworking.post(AppConstants.baseUrl + "schoolapp/Products/cms/mobile_apps/app_assignment.php");
        api.a("student_id", pref.getStudentValue("STUDENT_ID", selectedStudent));
        api.a("syear", pref.getStudentValue("STANDARD_SYEAR", selectedStudent));
        api.a("sub_institute_id", pref.getStudentValue("SUB_INSTITUTE_ID", selectedStudent));
        api.a("standard_id", pref.getStudentValue("STANDARD_ID", selectedStudent));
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

                    // "1" fills the list; "0" and "5" both show the server's message; any other
                    // code does nothing. A missing "status_code" or "message" makes getString
                    // throw, and the outer catch only logs it.
                    if (status_code.equals("1")) {

                        // The lists are fragment fields that outlive a recreated view, so clearing
                        // them first keeps a second reply from appending duplicate rows.
                        assignmentDates.clear();
                        assignmentTitles.clear();
                        assignmentDescriptions.clear();
                        assignmentTypes.clear();
                        assignmentImages.clear();

                        // A parse failure stops the loop but keeps the items already added, and
                        // the adapter below is still attached and shows them.
                        try {
                            JSONArray jsonArray = response.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {

                                // Pulling items from the array
                                assignmentDates.add(jsonArray.getJSONObject(i).getString("assignment_date"));
                                assignmentTitles.add(jsonArray.getJSONObject(i).optString("title"));
                                assignmentDescriptions.add(jsonArray.getJSONObject(i).optString("description"));
                                assignmentTypes.add(jsonArray.getJSONObject(i).optString("assignment_type"));
                                // The Java literal "\\/" is a backslash then a slash, so an
                                // escaped path such as "files\/a.pdf" becomes "files/a.pdf". A
                                // missing "imagefile" gives "", which the adapter treats as no
                                // attachment.
                                assignmentImages.add(jsonArray.getJSONObject(i).optString("imagefile").replace("\\/","/"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Each successful reply installs a new layout manager and adapter rather
                        // than notifying an old adapter.
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(layoutManager);
                        AssignmentAdapter recyclerViewAdapter = new AssignmentAdapter();
                        recyclerView.setAdapter(recyclerViewAdapter);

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

    class AssignmentAdapter extends RecyclerView.Adapter<AssignmentAdapter.AssignmentViewHolder> {

        class AssignmentViewHolder extends RecyclerView.ViewHolder {

            TextView title;
            TextView date;
            TextView serialNo;
            TextView description;
            ImageView attachment;

            AssignmentViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.subject_name);
                serialNo = itemView.findViewById(R.id.sr_no);
                LinearLayout row = itemView.findViewById(R.id.items);
                attachment = itemView.findViewById(R.id.subject_attachment);
                date = itemView.findViewById(R.id.subject_date);
                description = itemView.findViewById(R.id.subject_description);
            }
        }

        @Override
        public AssignmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AssignmentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.circular_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(AssignmentViewHolder holder, final int position) {

            // Positions are zero-based, so the first row shows "1.".
            holder.serialNo.setText(String.valueOf(position + 1) + ".");
            // TextUtils.concat keeps the bold span of the HTML label and appends the title as
            // plain text.
            holder.title.setText(TextUtils.concat(Html.fromHtml("<b> Title :- </b> \n"), assignmentTitles.get(position)));
            holder.date.setText(assignmentDates.get(position));
            holder.description.setText(TextUtils.concat(Html.fromHtml("<b> Description :- </b> \n"), assignmentDescriptions.get(position)));


            // The icon shows only when the URL has more than four characters: "" from a missing
            // field hides it, while "a.jpg" (5 characters) shows it.
            if (assignmentImages.get(position).toString().length() > 4) {
                holder.attachment.setVisibility(View.VISIBLE);
            } else {
                holder.attachment.setVisibility(View.GONE);
            }

            // A new listener is set on every bind, so a recycled holder always opens the file for
            // its current position.
            holder.attachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks use contains, not an ending match, and run in order: an image
                    // extension anywhere in the URL wins over ".pdf", and anything else goes to
                    // BookPlan.
                    if (assignmentImages.get(position).contains(".jpg") || assignmentImages.get(position).contains(".png") || assignmentImages.get(position).contains(".jpeg")) {
                        Intent intent = new Intent(getActivity(), FullImage.class);
                        intent.putExtra("url", assignmentImages.get(position));
                        getActivity().startActivity(intent);
                    } else if (assignmentImages.get(position).contains(".pdf")) {

                        // The PDF is offered through a chooser for ACTION_VIEW with type
                        // "application/pdf"; FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the
                        // back stack. When no app can open it, the exception is caught and nothing
                        // is shown.
                        Intent viewpdfInent = new Intent(Intent.ACTION_VIEW);
                        Uri fileuri = Uri.parse(assignmentImages.get(position));
                        viewpdfInent.setDataAndType(fileuri, "application/pdf");
                        viewpdfInent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        Intent intent = Intent.createChooser(viewpdfInent, "Open File");
                        try {

                            getActivity().startActivity(intent);
                        } catch (ActivityNotFoundException e) {

                        }
                    } else {

                        Intent intent = new Intent(getActivity(), BookPlan.class);
                        intent.putExtra("url", assignmentImages.get(position));
                        getActivity().startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The date list sets the row count; the other four lists have the same length, as
            // noted at the fields.
            return assignmentDates.size();
        }
    }


}
