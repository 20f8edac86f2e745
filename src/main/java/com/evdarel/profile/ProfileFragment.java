package com.evdarel.profile;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import b.k.a.d_2;

import c.b.a.j;

import com.triz.vidhyadeepcampus.R;
import com.evdarel.CircularImageView;
import com.evdarel.HomeFragment;
import com.evdarel.Menu.MenuAdapter;
import com.evdarel.ProgressDialogHelper;
import com.evdarel.storage.StudentDataStore;

import d.a.a.a.c_2;

import java.util.ArrayList;
import java.util.Arrays;

public class ProfileFragment extends d_2 {

    StudentDataStore preferences;
    TextView  usernameView, enrollmentView, sectionView, mobileView, birthdateView, emailView,
            bloodGroupView, academicYearView, branchView,
            addressView;
    String currentStudentId;
    CircularImageView profileImage;

    /**
     * The platform recreates fragments through this no-argument constructor, so it must stay
     * public and parameterless.
     */
    public ProfileFragment() {

        // Required empty public constructor
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        c_2.a(d(), new com.crashlytics.android.a_2());
        View view = inflater.inflate(R.layout.profile_main, container, false);
        preferences = new StudentDataStore(d());

        d().setTitle(u().getString(R.string.Profile));

        ProgressDialogHelper progress = new ProgressDialogHelper(d());
        // Every per-student lookup below is keyed by this id, so all fields show the currently
        // selected student.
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

        // A failure while starting the photo load is only logged, so the text fields below are
        // still filled.
        try {
            c.b.a.f_2 builder =
                    j.a(d()).

                            a(preferences.getStudentValue("STUDENT_PHOTO_PATH",currentStudentId));

            builder.a_7(R.drawable.error);
            builder.a(profileImage);

        } catch (Exception e) {
            e.printStackTrace();
        }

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

        // The view must be focusable in touch mode and hold focus, or the key listener never
        // receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes the back key so the default back handling does not also
                // run; other keys return false and pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    b.k.a.o transaction = d().f().a();
                    // Replaces whatever fragment holds R.id.container with a fresh HomeFragment
                    // instead of popping the back stack.
                    transaction.b(R.id.container, new HomeFragment());
                    transaction.a();
                    // Puts back the Home title, because this fragment set the title to Profile.
                    d().setTitle(u().getString(R.string.Home));
                    final ArrayList list = new ArrayList(Arrays.asList(u().getStringArray(R.array.menuOptions)));
                    MenuAdapter adapter= new MenuAdapter(list);

                    return true;
                }
                return false;
            }
        });
        return view;
    }
}
