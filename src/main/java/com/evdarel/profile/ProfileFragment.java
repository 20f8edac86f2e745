/*
 * Shows the profile of the currently selected student. When the view is created it reads the
 * selected student id from the store, then fills the photo and every text view from values stored
 * under that id. Glide loads the photo asynchronously, with an error drawable as fallback. A key
 * listener on the root view handles the back key: when the key is released it swaps the home
 * fragment into the container and resets the title.
 */
package com.evdarel.profile;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.triz.vidhyadeepcampus.R;
import com.evdarel.CircularImageView;
import com.evdarel.HomeFragment;
import com.evdarel.Menu.MenuAdapter;
import com.evdarel.ProgressDialogHelper;
import com.evdarel.storage.StudentDataStore;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;

public class ProfileFragment extends Fragment {

    /**
     * Created in onCreateView before any lookup, because every field below is read through it.
     */
    StudentDataStore preferences;
    TextView  usernameView, enrollmentView, sectionView, mobileView, birthdateView, emailView,
            bloodGroupView, academicYearView, branchView,
            addressView;
    /**
     * The id stored under "CURRENT_STUDENT_SELECTED"; every getStudentValue call passes it, so all
     * fields shown belong to the same student.
     */
    String currentStudentId;
    CircularImageView profileImage;

    public ProfileFragment() {

        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Fabric.with(getActivity(), new com.crashlytics.android.Crashlytics());
        View view = inflater.inflate(R.layout.profile_main, container, false);
        preferences = new StudentDataStore(getActivity());

        getActivity().setTitle(getResources().getString(R.string.Profile));

        ProgressDialogHelper progress = new ProgressDialogHelper(getActivity());
        // Read before the photo and text lookups, since each of them needs this id.
        currentStudentId = preferences.getValue("CURRENT_STUDENT_SELECTED");
        //UI view
        profileImage = view.findViewById(R.id.profile_image);
        usernameView = view.findViewById(R.id.username);
        enrollmentView = view.findViewById(R.id.enrollment_no);
        sectionView = view.findViewById(R.id.section_name);
        emailView = view.findViewById(R.id.email_id);
        mobileView = view.findViewById(R.id.mobile_number);
        bloodGroupView = view.findViewById(R.id.blood_group);
        academicYearView = view.findViewById(R.id.academic_year);
        branchView = view.findViewById(R.id.branch);
        addressView = view.findViewById(R.id.address);
        birthdateView = view.findViewById(R.id.birthdate);

        // The catch covers only building and starting the photo request, so the text fields below
        // are still filled if that throws.
        try {
            RequestBuilder<Drawable> builder =
                    Glide.with(getActivity()).

                            load(preferences.getStudentValue("STUDENT_PHOTO_PATH",currentStudentId));

            builder.error(R.drawable.error);
            // Starts the asynchronous load into the circular view; the image may appear after the
            // text fields are set.
            builder.into(profileImage);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each field is shown exactly as stored for this student, with no formatting or fallback
        // text.
        emailView.setText(preferences.getStudentValue("EMAIL",currentStudentId));
        usernameView.setText(preferences.getStudentValue("FULL_NAME",currentStudentId));
        enrollmentView.setText(preferences.getStudentValue("ENROLLMENT_NO",currentStudentId));
        sectionView.setText(preferences.getStudentValue("SECTION_NAME",currentStudentId));
        mobileView.setText(preferences.getStudentValue("MOBILE_NUMBER",currentStudentId));

        bloodGroupView.setText(preferences.getStudentValue("BLOOD_GROUP",currentStudentId));
        academicYearView.setText(preferences.getStudentValue("ACADEMIC_YEAR",currentStudentId));
        branchView.setText(preferences.getStudentValue("BRANCH",currentStudentId));
        addressView.setText(preferences.getStudentValue("ADDRESS",currentStudentId));
        birthdateView.setText(preferences.getStudentValue("BIRTHDATE",currentStudentId));

        // The root view has to be focusable in touch mode and hold focus, or its key listener
        // would not receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes the back key's release so the default back handling does
                // not also run; the press and other keys return false and pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // Replaces whatever fragment is in the container with a new home fragment;
                    // commit schedules the change rather than running it at once.
                    androidx.fragment.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, new HomeFragment());
                    transaction.commit();
                    // The title is set here so it matches the home fragment that was just swapped
                    // in.
                    getActivity().setTitle(getResources().getString(R.string.Home));
                    final ArrayList list = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.menuOptions)));
                    MenuAdapter adapter= new MenuAdapter(list);

                    return true;
                }
                return false;
            }
        });
        return view;
    }
}
