/*
 * Builds the home screen: a grid of cards that each open a section screen, a news marquee, and
 * small count badges ("dots") on some cards. On view creation it reads the selected student's ids
 * from StudentDataStore, posts them to the counts endpoint, and the response fills the marquee
 * text and badge counts. It also starts a NewsLoader with itself as the UpdateCallback, which can
 * lead to an update prompt. A key listener on the root view turns two back presses within a second
 * into an exit dialog. The marquee follows the lifecycle: restarted on resume, paused on pause,
 * reset on destroy.
 */
package com.evdarel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.crashlytics.android.Crashlytics;
import com.triz.vidhyadeepcampus.R;

import com.evdarel.Video.VideoGalleryFragment;
import com.evdarel.achievements.AchievementsFragment;
import com.evdarel.assignment.AssignmentFragment;
import com.evdarel.attendance.AttendanceFragment;
import com.evdarel.circular.CircularFragment;
import com.evdarel.exam.ExamScheduleFragment;
import com.evdarel.update.NewsLoader;
import com.evdarel.callback.UpdateCallback;

import com.evdarel.storage.StudentDataStore;

import io.fabric.sdk.android.Fabric;

import org.json.JSONObject;

public class HomeFragment extends Fragment implements UpdateCallback {

    /**
     * Static, so the count is shared by every instance of this fragment and survives view
     * re-creation. Reset to 0 by the one-second timer or by the dialog's "no" button.
     */
    public static int clickCount = 0;
    CardView attendanceCard,imageGalleryCard,videoGalleryCard, achievementsCard, contactUsCard, circularCard,assignmentCard;
    CardView calendarCard;
    CardView examScheduleCard;
    MarqueeView newsMarquee;
    StudentDataStore sessionPrefs;
    /**
     * Key of the current student, used to pick that student's entries from sessionPrefs for every
     * request field.
     */
    String selectedStudent;
    TextView attendanceDot,circularDot,assignmentDot,imageGalleryDot,videoGalleryDot,examScheduleDot;
    /**
     * Kept as a field so the error path in onResponse can still show the news after a later badge
     * field fails to parse; starts empty, which hides the marquee.
     */
    String newsText="";

    /**
     * Puts the given screen in R.id.container in place of the current one. With addToBackStack
     * true, back from the new screen pops the transaction and returns here; with false, no entry
     * is recorded to pop.
     */
    private void openFragment(Fragment fragment, boolean addToBackStack)
    {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        if(addToBackStack)
            transaction.addToBackStack(null);

        transaction.replace(R.id.container, fragment);
        transaction.commit();
        getActivity().getSupportFragmentManager().getFragments().clear();
    }
    /**
     * onCreateView sets newsMarquee, so these lifecycle calls rely on the view having been created
     * first.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        newsMarquee.reset();
    }

    @Override
    public void onPause() {
        super.onPause();
        newsMarquee.pause();
    }

    /**
     * Resets before starting so scrolling begins from the start after every return to this screen,
     * not from where onPause left it.
     */
    @Override
    public void onResume() {
        super.onResume();
        newsMarquee.reset();
        newsMarquee.start();
    }

    /**
     * Order matters here: sessionPrefs and selectedStudent must be set before the request fields
     * are read, and every view field must be found before the listeners and the network response
     * use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Fabric.with(getActivity(), new Crashlytics());
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        getActivity().setTitle(getResources().getString(R.string.Home));

        sessionPrefs=new StudentDataStore(getActivity());
        selectedStudent=sessionPrefs.getValue("CURRENT_STUDENT_SELECTED");

        calendarCard = view.findViewById(R.id.card_calendar);
        attendanceCard = view.findViewById(R.id.card_attendance);
        imageGalleryCard = view.findViewById(R.id.card_image_gallery);
        videoGalleryCard = view.findViewById(R.id.card_video_gallery);
        achievementsCard = view.findViewById(R.id.card_achievements);
        contactUsCard = view.findViewById(R.id.card_contactus);

        circularCard = view.findViewById(R.id.card_circular);
        assignmentCard = view.findViewById(R.id.card_assignment);
        examScheduleCard = view.findViewById(R.id.card_examSchedule);


        TextView calendarDot = view.findViewById(R.id.dot_calendar);
        attendanceDot = view.findViewById(R.id.dot_attendance);
        imageGalleryDot = view.findViewById(R.id.dot_image_gallery);
        videoGalleryDot = view.findViewById(R.id.dot_video_gallery);
        TextView achievementsDot = view.findViewById(R.id.dot_achievements);

        circularDot = view.findViewById(R.id.dot_circular);
        assignmentDot = view.findViewById(R.id.dot_assignment);
        examScheduleDot = view.findViewById(R.id.dot_examSchedule);

        newsMarquee = view.findViewById(R.id.marquee);

        // The root view has to hold focus, or the key listener below never receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // A second back press within one second opens the exit dialog
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Each press counts once, on its release.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // Worked case: first release at t=0 sets the count to 1 and schedules a reset
                    // at t=1000; a second release at t=500 makes it 2 and opens the dialog. If the
                    // second comes at t=1200 instead, the reset has already run, so the count is 1
                    // again and a new reset is scheduled for t=2200.
                    clickCount++;
                    if (clickCount == 2) {
                        Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.exit_dialog_layout);
                        dialog.setTitle("Exit Dialog");

                        Button no = dialog.findViewById(R.id.no);
                        Button rate = dialog.findViewById(R.id.rate);
                        Button yes = dialog.findViewById(R.id.yes);

                        // Finishing the host activity closes the app screen, not just this
                        // fragment.
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().finish();
                            }
                        });

                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Clears the count so the next exit needs two fresh presses.
                                clickCount = 0;
                            }
                        });
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                        return true;
                    }

                    // Posted once per press that does not reach 2; an earlier press's pending
                    // reset can still fire after the dialog is shown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickCount = 0;
                        }
                    }, 1000);
                    // The release is consumed here, so the default back navigation, which acts on
                    // the release, never runs from this screen.
                    return true;
                } else {
                    return false;
                }
            }
        });


        attendanceCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(new AttendanceFragment(),true);
            }
        });


        imageGalleryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album screen alone opens without a back-stack entry, so back from it does
                // not pop to this screen through the fragment manager.
                openFragment(new com.evdarel.Photo.AlbumFragment(),false);
            }
        });
        videoGalleryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(new VideoGalleryFragment(),true);
            }
        });

        achievementsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 openFragment(new AchievementsFragment(),true);
            }
        });

        assignmentCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(new AssignmentFragment(),true);
            }
        });

        examScheduleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(new ExamScheduleFragment(),true);
            }
        });

       contactUsCard.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               openFragment(new ContactUsFragment(),true);
           }
       });

        circularCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(new CircularFragment(),true);
            }
        });

        calendarCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragment(new com.evdarel.calendar.CalendarFragment(),true);
            }
        });



        // Each field is that selected student's value from the store, looked up by key and
        // selectedStudent.
        ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post(AppConstants.baseUrl + "sampleschool/Products/cms/mobile_apps/app_getcounts.php");
        requestBuilder.a("student_id", sessionPrefs.getStudentValue("STUDENT_ID", selectedStudent));
        requestBuilder.a("syear", sessionPrefs.getStudentValue("STANDARD_SYEAR", selectedStudent));
        requestBuilder.a("sub_institute_id", sessionPrefs.getStudentValue("SUB_INSTITUTE_ID", selectedStudent));
        requestBuilder.a("marking_period", sessionPrefs.getStudentValue("MARKING_PERIOD", selectedStudent));
        requestBuilder.a("standard_id", sessionPrefs.getStudentValue("STANDARD_ID", selectedStudent));
        requestBuilder.b("auth", "YOUR_AUTH_TOKEN");
        requestBuilder.setPriority(Priority.HIGH);
        requestBuilder.build().getAsJSONObject(new JSONObjectRequestListener() {
            // On a failed request the badges keep their layout defaults and only the marquee is
            // hidden.
            public void onError(ANError response) {
                newsMarquee.setVisibility(View.GONE);
                Log.e("ERROR", response.toString());
            }

            public void onResponse(JSONObject response) {
                Log.e("LOG+++", response.toString());
                try {
                    // getString throws if status_code or message is absent, which lands in the
                    // outer catch and hides the marquee.
                    final String status_code = response.getString("status_code");
                    final String message = response.getString("message");

                    // Only "1" fills the views; "0" and "5" hide the marquee, and any other code
                    // leaves every view as it is.
                    if (status_code.equals("1")) {
                        try {
                            JSONObject data = response.getJSONObject("data");

                            // Each getString below throws if its key is missing, so a missing key
                            // stops all later lines and jumps to the catch; badges handled before
                            // the throw keep their new state.
                            newsText = data.getString("news");
                            String absent_dot_count = data.getString("ATTENDANCE");
                            String assignment_dot_count = data.getString("ASSIGNMENT");
                            String circularCount_dot_count = data.getString("CIRCULAR");
                            String examSchedule_dot_count = data.getString("EXAM");
                            String photo_gallery_dot_count = data.getString("PHOTO_GALLERY");
                            String video_gallery_dot_count = data.getString("VIDEO_GALLERY");


                            // A JSON null comes back from getString as the text "null", so it is
                            // hidden the same way as an empty or one-space value.
                            if(newsText.equals("") || newsText.equals("null") || newsText.equals(" ")){
                                newsMarquee.setVisibility(View.GONE);
                            }else {
                                newsMarquee.setVisibility(View.VISIBLE);
                                newsMarquee.setText(newsText);
                                newsMarquee.reset();
                                newsMarquee.start();
                            }

                            // Same rule for every badge: "", "0" or " " hides it; anything else
                            // shows it with that text, so "3" shows a dot reading 3.
                            if(absent_dot_count.equals("") || absent_dot_count.equals("0") || absent_dot_count.equals(" ")){
                                attendanceDot.setVisibility(View.GONE);
                            }else {
                                attendanceDot.setVisibility(View.VISIBLE);
                                attendanceDot.setText(absent_dot_count);
                            }

                            if(photo_gallery_dot_count.equals("") || photo_gallery_dot_count.equals("0") || photo_gallery_dot_count.equals(" ")){
                                imageGalleryDot.setVisibility(View.GONE);
                            }else {
                                imageGalleryDot.setVisibility(View.VISIBLE);
                                imageGalleryDot.setText(photo_gallery_dot_count);
                            }

                            if(video_gallery_dot_count.equals("") || video_gallery_dot_count.equals("0") || video_gallery_dot_count.equals(" ")){
                                videoGalleryDot.setVisibility(View.GONE);
                            }else {
                                videoGalleryDot.setVisibility(View.VISIBLE);
                                videoGalleryDot.setText(video_gallery_dot_count);
                            }

                            if(circularCount_dot_count.equals("") || circularCount_dot_count.equals("0") || circularCount_dot_count.equals(" ")){
                                circularDot.setVisibility(View.GONE);
                            }else {
                                circularDot.setVisibility(View.VISIBLE);
                                circularDot.setText(circularCount_dot_count);
                            }

                            if(assignment_dot_count.equals("") || assignment_dot_count.equals("0") || assignment_dot_count.equals(" ")){
                                assignmentDot.setVisibility(View.GONE);
                            }else {
                                assignmentDot.setVisibility(View.VISIBLE);
                                assignmentDot.setText(assignment_dot_count);
                            }

                            if(examSchedule_dot_count.equals("") || examSchedule_dot_count.equals("0") || examSchedule_dot_count.equals(" ")){
                                examScheduleDot.setVisibility(View.GONE);
                            }else {
                                examScheduleDot.setVisibility(View.VISIBLE);
                                examScheduleDot.setText(examSchedule_dot_count);
                            }


                        } catch (Exception e) {
                            // Runs when a data field is missing or unreadable; the news is still
                            // shown if it was read before the failure, otherwise the empty or
                            // earlier newsText hides the marquee.
                            try {
                                if(newsText.equals("") || newsText.equals("null") || newsText.equals(" ")){
                                    newsMarquee.setVisibility(View.GONE);
                                }else {
                                    newsMarquee.setVisibility(View.VISIBLE);
                                    newsMarquee.setText(newsText);
                                    newsMarquee.reset();
                                    newsMarquee.start();
                                }
                                e.printStackTrace();
                            }catch (Exception eReq){
                                newsMarquee.setVisibility(View.GONE);
                                eReq.printStackTrace();
                            }
                        }
                    }else if(status_code.equals("0")){
                        newsMarquee.setVisibility(View.GONE);
                    }else if(status_code.equals("5")){
                        newsMarquee.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    // Reached when status_code or message is missing or the body cannot be read as
                    // expected.
                    newsMarquee.setVisibility(View.GONE);
                    e.printStackTrace();
                }

            }
        });

        // Gets this fragment back through onUpdateChecked when it finishes.
        new NewsLoader(getActivity(),this).execute();


        return view;
    }

    /**
     * Called by NewsLoader with the result of its check.
     */
    @Override
    public void onUpdateChecked(boolean isUpdateAvailable) {
        // The check can end after this screen has been replaced, with no activity left.
        if(isUpdateAvailable && getActivity() != null){
            showUpdateDialog();
        }
    }

    /**
     * Not cancelable, so back or an outside tap cannot close it; one of the two buttons must be
     * pressed.
     */
    public void showUpdateDialog(){
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setTitle("New Update Available");
        builder.setMessage("Hello User, Application new version is available \n please update for better performance");
        builder.setCancelable(false);
        builder.setPositiveButton("UPDATE NOW", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Opens a VIEW intent on the store listing URL built from this app's package name,
                // then closes the dialog.
                getActivity().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                dialog.cancel();
            }
        });
        builder.setNegativeButton("UPDATE LATER", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

}
