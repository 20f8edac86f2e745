/*
 * Lists the circulars for the selected student's standard and opens their attachments.
 * onCreateView posts one request with the student's ids from StudentDataStore. A successful reply
 * fills six parallel lists, one entry per data element, and CircularAdapter reads them by
 * position. Each row shows a serial number, a bold-labelled title and description, the date, and
 * an attachment icon when the attachment string is long enough. Tapping the icon picks an image
 * viewer, a PDF chooser or BookPlan from the extension found in the URL.
 */
package com.evdarel.circular;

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
import com.crashlytics.android.Crashlytics;
import com.triz.vidhyadeepcampus.R;
import com.evdarel.BookPlan;
import com.evdarel.FullImage;
import com.evdarel.HomeFragment;
import com.evdarel.AppConstants;
import com.evdarel.storage.StudentDataStore;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircularFragment extends Fragment {

    RecyclerView circularList;

    StudentDataStore prefs;
    String selectedStudent;

    /**
     * Parallel lists: index i of each holds one field of element i of the reply's data array, and
     * the adapter reads them by the same position.
     */
    ArrayList<String> circularDates = new ArrayList<>();
    ArrayList<String> circularHeaders = new ArrayList<>();
    ArrayList<String> circularDescriptions = new ArrayList<>();
    ArrayList<String> standardTitles = new ArrayList<>();
    ArrayList<String> standardIds = new ArrayList<>();
    ArrayList<String> attachments = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Fabric.with(getActivity(), new Crashlytics());
        View view = inflater.inflate(R.layout.circular_main, container, false);

        prefs = new StudentDataStore(getActivity());
        getActivity().setTitle(getResources().getString(R.string.Circular));

        // The student chosen elsewhere; every getStudentValue call below is keyed by it.
        selectedStudent = prefs.getValue("CURRENT_STUDENT_SELECTED");

        // Focus is required for the key listener to receive Back.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back goes to HomeFragment through a replace rather than a pop. It triggers on
                // key up only.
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

        circularList = view.findViewById(R.id.list_view);
        // Besides the three ids the calendar screens send, this request also sends standard_id.
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(AppConstants.baseUrl + "school/Products/cms/mobile_apps/app_circular.php");
        request.a("student_id", prefs.getStudentValue("STUDENT_ID", selectedStudent));
        request.a("syear", prefs.getStudentValue("STANDARD_SYEAR", selectedStudent));
        request.a("sub_institute_id", prefs.getStudentValue("SUB_INSTITUTE_ID", selectedStudent));
        request.a("standard_id", prefs.getStudentValue("STANDARD_ID", selectedStudent));
        request.b("auth", "YOUR_AUTH_TOKEN");
        request.setPriority(Priority.HIGH);

        request.build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {

                Log.e("LOG+++", response.toString());
                try {
                    String status_code = response.getString("status_code");
                    String message = response.getString("message");

                    if (status_code.equals("1")) {

                        // All six lists are cleared together, so a second successful reply
                        // replaces the rows instead of appending to them.
                        circularDates.clear();
                        circularHeaders.clear();
                        circularDescriptions.clear();
                        standardTitles.clear();
                        standardIds.clear();
                        attachments.clear();

                        try {
                            JSONArray courseArray = response.getJSONArray("data");
                            for (int i = 0; i < courseArray.length(); i++) {
                                // circular_date is read with getString, so a missing date throws
                                // and stops the loop before that element adds anything. The other
                                // fields use optString, which yields an empty string for a missing
                                // key. As a result the six lists always keep equal length.
                                circularDates.add(courseArray.getJSONObject(i).getString("circular_date"));
                                circularHeaders.add(courseArray.getJSONObject(i).optString("header_text"));
                                circularDescriptions.add(courseArray.getJSONObject(i).optString("circular_description"));
                                standardTitles.add(courseArray.getJSONObject(i).optString("standard_title"));
                                standardIds.add(courseArray.getJSONObject(i).optString("standard_id"));
                                // Turns escaped slashes into plain ones, for example
                                // "files\/a.pdf" becomes "files/a.pdf", so the extension checks
                                // and Uri.parse see a normal path.
                                attachments.add(courseArray.getJSONObject(i).optString("attachment").replace("\\/", "/"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Outside the inner try, so the elements parsed before a failure still
                        // appear as rows.
                        circularList.setLayoutManager(new LinearLayoutManager(getActivity()));
                        circularList.setAdapter(new CircularAdapter());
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
                // Errors are only logged; no adapter is set, so the list shows nothing.
                Log.e("ERROR", anError.toString());
            }
        });

        return view;
    }

    class CircularAdapter extends RecyclerView.Adapter<CircularAdapter.CircularViewHolder> {

        @Override
        public CircularViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CircularViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.circular_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(CircularViewHolder holder, final int position) {

            // One-based numbering: position 0 shows "1.".
            holder.srNo.setText(String.valueOf(position + 1) + ".");
            // Html.fromHtml returns Spanned, and TextUtils.concat keeps its bold styling, so the
            // label shows in bold before the plain value.
            holder.subjectName.setText(TextUtils.concat(Html.fromHtml("<b> Title :- </b> \n"), circularHeaders.get(position)));
            holder.subjectDate.setText(circularDates.get(position));
            holder.subjectDescription.setText(TextUtils.concat(Html.fromHtml("<b> Description :- </b> \n"), circularDescriptions.get(position)));


            // Any string longer than four characters shows the icon. An empty optString result, or
            // anything of four characters or fewer, hides it; "x.pdf" (five characters) shows it.
            if (attachments.get(position).toString().length() > 4) {
                holder.subjectAttachment.setVisibility(View.VISIBLE);
            } else {
                holder.subjectAttachment.setVisibility(View.GONE);
            }

            // Set on every bind, replacing the listener left from any row this holder showed
            // before. It captures this bind's position.
            holder.subjectAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    // Checked in order with contains, anywhere in the string, so the image test
                    // wins. For example, "scan.jpg.pdf" opens FullImage, not the PDF chooser.
                    if (attachments.get(position).contains(".jpg")
                            || attachments.get(position).contains(".png")
                            || attachments.get(position).contains(".jpeg")) {

                        intent = new Intent(CircularFragment.this.getActivity(), FullImage.class);
                    } else if (attachments.get(position).contains(".pdf")) {
                        // The PDF is handed to another app through a chooser.
                        // FLAG_ACTIVITY_NO_HISTORY keeps that viewer off the back stack once the
                        // user leaves it.
                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.setDataAndType(Uri.parse(attachments.get(position)), "application/pdf");
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        Intent intent2 = Intent.createChooser(intent1, "Open File");
                        // With no app able to view the PDF, the exception is caught and the tap
                        // has no effect.
                        try {
                            CircularFragment.this.getActivity().startActivity(intent2);
                        } catch (ActivityNotFoundException e) {
                        }
                        // Returns early because the PDF path has already started its own activity
                        // and does not use the url extra below.
                        return;
                    } else {
                        // Any attachment without a recognized extension goes to BookPlan.
                        intent = new Intent(CircularFragment.this.getActivity(), BookPlan.class);
                    }
                    // FullImage and BookPlan both receive the raw attachment string under the
                    // "url" key.
                    intent.putExtra("url", attachments.get(position));
                    CircularFragment.this.getActivity().startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts from circularDates, which is safe because all six lists grow in step in the
            // parse loop.
            return circularDates.size();
        }

        class CircularViewHolder extends RecyclerView.ViewHolder {

            TextView subjectName, subjectDate, subjectDescription, srNo;
            ImageView subjectAttachment;

            CircularViewHolder(View itemView) {
                super(itemView);

                subjectName = itemView.findViewById(R.id.subject_name);
                srNo = itemView.findViewById(R.id.sr_no);
                LinearLayout items = itemView.findViewById(R.id.items);
                subjectAttachment = itemView.findViewById(R.id.subject_attachment);
                subjectDate = itemView.findViewById(R.id.subject_date);
                subjectDescription = itemView.findViewById(R.id.subject_description);
            }
        }
    }
}
