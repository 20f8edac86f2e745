/*
 * Hosts the main screen: a side drawer menu whose rows swap fragments into one container, a
 * toolbar with profile and notification actions, and a drawer header showing the selected
 * student's name, enrollment number and photo from StudentDataStore. onCreate builds the drawer
 * views and then the menu, drawer toggle and toolbar. It also sends the device's push ids to the
 * server and picks the first fragment from the "openWindow" intent extra. Every fragment swap goes
 * through showFragment, and the activity title is checked before a section is rebuilt.
 */
package com.evdarel;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.onesignal.OneSignal;
import com.triz.vidhyadeepcampus.R;
import com.evdarel.Menu.DrawerToggle;
import com.evdarel.Menu.DuoDrawerLayout;
import com.evdarel.Menu.DuoMenuView;
import com.evdarel.Menu.MenuAdapter;
import com.evdarel.Photo.AlbumFragment;
import com.evdarel.Video.VideoGalleryFragment;
import com.evdarel.achievements.AchievementsFragment;
import com.evdarel.assignment.AssignmentFragment;
import com.evdarel.attendance.AttendanceFragment;
import com.evdarel.calendar.CalendarFragment;
import com.evdarel.circular.CircularFragment;
import com.evdarel.exam.ExamScheduleFragment;
import com.evdarel.notification.NotificationFragment;
import com.evdarel.profile.ProfileFragment;
import com.evdarel.storage.StudentDataStore;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

import io.fabric.sdk.android.Fabric;

public class HomeScreenActivity extends AppCompatActivity implements DuoMenuView.OnMenuClickListener {

    /**
     * Holds the drawer, menu and toolbar views; it is built in onCreate only after setContentView
     * because its field initializers look the views up.
     */
    private DrawerViews drawerViews;
    private MenuAdapter menuAdapter;
    /**
     * Row labels for the drawer, replaced in onCreate by the menuOptions string array, whose order
     * must match the positions handled in onOptionClicked.
     */
    private ArrayList<String> menuItems = new ArrayList<>();

    StudentDataStore prefs;
    /**
     * Per-student values are read with getStudentValue(key, currentStudent), so this key, taken
     * from CURRENT_STUDENT_SELECTED, must be set before any of them are read.
     */
    String currentStudent;
    TextView titleView, subTitleView;
    CircularImageView studentImage;

    TelephonyManager telephonyManager;

    /**
     * Upper-cases only the first character, e.g. "abc 5" becomes "Abc 5"; null or empty gives "",
     * and a string that already starts upper-case is returned as is.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0)
            return "";

        char first = s.charAt(0);
        if (Character.isUpperCase(first))
            return s;
        else
            return Character.toUpperCase(first) + s.substring(1);
    }

    /**
     * Avoids repeating the maker when the model already names it: maker "abc" with model "abc 5"
     * gives "Abc 5", while model "Z9" gives "Abc Z9". The prefix test is case-sensitive, so maker
     * "Abc" with model "abc 5" gives "Abc abc 5".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (model.startsWith(manufacturer))
            return capitalize(model);

        return capitalize(manufacturer) + " " + model;
    }

    /**
     * Puts the API level first and the release string in brackets, e.g. SDK 29 with release "10"
     * gives "29 (10)".
     */
    public String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        return sdkVersion + " (" + release + ")";
    }

    /**
     * Section name passed in by the launching intent, such as a notification open; it is null when
     * the activity is started without the extra.
     */
    String openWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new com.crashlytics.android.Crashlytics());
        // The layout must be set before DrawerViews is built, since its initializers call
        // findViewById.
        setContentView(R.layout.activity_home_screen);
        menuItems = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.menuOptions)));
        prefs = new StudentDataStore(this);
        currentStudent = prefs.getValue("CURRENT_STUDENT_SELECTED");
        drawerViews = new DrawerViews();
        openWindow = getIntent().getStringExtra("openWindow");

        // Order matters here: setupMenu creates menuAdapter, which the default branch below
        // selects, and setupDrawer and setupToolbar both use drawerViews.
        setupMenu();
        setupDrawer();
        setupToolbar();
        setupCrashlytics();

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // Runs once the push ids are known. It sends them to the server together with device
        // details and the student's ids from the store, so the server can link this device to the
        // student.
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                // Without a user id nothing is sent; only a log line is written.
                if (userId != null) {
                    ANRequest.PostRequestBuilder anRequest = AndroidNetworking.post(AppConstants.baseUrl + "campus/Products/cms/mobile_apps/app_setplayerids.php");
                    anRequest.a("student_id",prefs.getStudentValue("STUDENT_ID",currentStudent));
                    anRequest.a("player_id",userId);

                    anRequest.a("phone_no",prefs.getStudentValue("MOBILE_NUMBER",currentStudent));
                    anRequest.a("sub_institute_id",prefs.getStudentValue("SUB_INSTITUTE_ID",currentStudent));
                    anRequest.a("registration_id",registrationId);
                    anRequest.a("device_name",getDeviceName());
                    anRequest.a("imei_no",AppConstants.deviceId(HomeScreenActivity.this));
                    anRequest.a("android_version",getAndroidVersion());
                    anRequest.b("auth", "YOUR_AUTH_TOKEN");
                    anRequest.setPriority(Priority.HIGH);
                    anRequest.build().getAsJSONObject(new JSONObjectRequestListener() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Codes 1, 0 and 5 only log the server message, and any other code
                                // is ignored. A missing key throws a JSONException, which the
                                // catch prints.
                                String status =  response.getString("status_code");
                                String msg =  response.getString("message");
                                if(status.equals("1") || status.equals("0") || status.equals("5")){
                                    Log.e("OneSignal", msg);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            Log.e("ERROR",""+error.toString());
                        }
                    });
                }
                else
                {
                    Log.e("OneSignal","OneSignal UserID is Null");
                }
            }
        });


        // A null extra is treated as empty so the case-insensitive comparisons below need no null
        // check.
        if(openWindow==null){
            openWindow = "";
            Log.e("===LOG==openWindow 2",""+openWindow);
        }
        // Sections opened from the extra are pushed on the back stack. An unmatched value falls
        // through to HomeFragment and highlights drawer row 0.
        if (openWindow.equalsIgnoreCase("NOTIFICATION")) {
            Log.e("===LOG==openWindow 3",""+openWindow);
            showFragment(new NotificationFragment(), true);
        } else if (openWindow.equalsIgnoreCase("PHOTO_GALLERY")) {
            Log.e("===LOG==openWindow 4",""+openWindow);
            showFragment(new AlbumFragment(), true);
        } else if (openWindow.equalsIgnoreCase("VIDEO_GALLERY")) {
            Log.e("===LOG==openWindow 5",""+openWindow);
            showFragment(new VideoGalleryFragment(), true);
        } else if (openWindow.equalsIgnoreCase("CIRCULAR")) {
            Log.e("===LOG==openWindow 6",""+openWindow);
            showFragment(new CircularFragment(), true);
        } else if (openWindow.equalsIgnoreCase("EXAM")) {
            Log.e("===LOG==openWindow 7",""+openWindow);
            showFragment(new ExamScheduleFragment(), true);
        } else if (openWindow.equalsIgnoreCase("ASSIGNMENT")) {
            Log.e("===LOG==openWindow 8",""+openWindow);
            showFragment(new AssignmentFragment(), true);
        } else if (openWindow.equalsIgnoreCase("ATTENDANCE")) {
            Log.e("===LOG==openWindow 9",""+openWindow);
            showFragment(new AttendanceFragment(), true);
        } else if (openWindow.equalsIgnoreCase("OpenRemarks")) {

        } else {
            Log.e("===LOG==openWindow 10",""+openWindow);
            showFragment(new HomeFragment(), true);
            menuAdapter.setViewSelected(0, true);
        }
        // Header views are read after the menu is set up, and each shows a value of the current
        // student. Glide shows the placeholder while the photo loads and the error drawable if
        // loading fails.
        titleView = (TextView) findViewById(R.id.duo_view_header_text_title);
        studentImage = (CircularImageView) findViewById(R.id.stu_img);
        subTitleView = (TextView) findViewById(R.id.duo_view_header_text_sub_title);
        titleView.setText(prefs.getStudentValue("FULL_NAME",currentStudent));
        subTitleView.setText(prefs.getStudentValue("ENROLLMENT_NO",currentStudent));
            RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(prefs.getStudentValue("STUDENT_PHOTO_PATH",currentStudent));
            requestBuilder.placeholder(R.drawable.progress_animation);
            requestBuilder.error(R.drawable.error);
            requestBuilder.into(studentImage);
    }

    /**
     * Replaces whatever is in R.id.container with the given fragment. The work is posted to the UI
     * thread so callbacks can call it. When addToBackStack is true, Back returns to the previous
     * fragment.
     */
    private void showFragment(final androidx.fragment.app.Fragment fragment, final boolean addToBackStack) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (addToBackStack)
                    transaction.addToBackStack(null);

                transaction.replace(R.id.container, fragment);
                transaction.commit();
                getSupportFragmentManager().getFragments().clear();
            }
        });
    }

    private void setupDrawer() {
        // Ties the drawer to the toolbar's navigation button; syncState makes the indicator match
        // whether the drawer is open or closed.
        DrawerToggle actionBarDrawerToggle = new DrawerToggle(
                this,
                drawerViews.drawerLayout,
                drawerViews.toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );
        drawerViews.drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }

    private void setupMenu() {
        menuAdapter = new MenuAdapter(menuItems);
        drawerViews.menuView.setOnMenuClickListener(this);
        drawerViews.menuView.setAdapter(menuAdapter);
    }

    private void setupToolbar() {
        setSupportActionBar(drawerViews.toolbar);
    }

    /**
     * Tags crash reports with the current student's name, email and id so a report can be matched
     * to a student.
     */
    private void setupCrashlytics() {
        com.crashlytics.android.Crashlytics.setUserName(prefs.getStudentValue("FULL_NAME",currentStudent));
        com.crashlytics.android.Crashlytics.setUserEmail(prefs.getStudentValue("EMAIL",currentStudent));
        com.crashlytics.android.Crashlytics.setUserIdentifier(prefs.getStudentValue("STUDENT_ID",currentStudent));
    }

    @Override
    public void onHeaderClicked() {

    }

    @Override
    public void onFooterClicked() {

    }

    /**
     * Positions follow the menuOptions array: 0 home, 1 about us, 2 calendar, 3 achievements, 4
     * attendance, 5 assignment, 6 circular, 7 exam schedule, 8 photos, 9 videos, 10 contact. Each
     * case skips the swap when the activity title already equals that section's string, so tapping
     * the open section does not rebuild it. Drawer swaps are not added to the back stack, and any
     * other position changes nothing but still closes the drawer.
     */
    @Override
    public void onOptionClicked(int position, Object model) {
        androidx.fragment.app.Fragment fragment;
        switch (position) {
            case 0:
                if (!getTitle().toString().equals(getResources().getString(R.string.Home))) {
                    fragment = new HomeFragment();
                    showFragment(fragment, false);
                    getSupportFragmentManager().getFragments().clear();
                }
                break;
            case 1:
                if (!getTitle().toString().equals(getResources().getString(R.string.About_Us))) {
                    fragment = new AboutUsFragment();
                    showFragment(fragment, false);
                }
                break;
            case 2:
                if (!getTitle().toString().equals(getResources().getString(R.string.Academic_Calendar))) {
                    fragment = new CalendarFragment();
                    showFragment(fragment, false);
                }
                break;
            case 3:
                if (!getTitle().toString().equals(getResources().getString(R.string.Achievements))) {
                    fragment = new AchievementsFragment();
                    showFragment(fragment, false);
                }
                break;
            case 4:
                if (!getTitle().toString().equals(getResources().getString(R.string.Attendance))) {
                    fragment = new AttendanceFragment();
                    showFragment(fragment, false);
                }
                break;
            case 5:
                if (!getTitle().toString().equals(getResources().getString(R.string.Assignment))) {
                    fragment = new AssignmentFragment();
                    showFragment(fragment, false);
                }
                break;
            case 6:
                if (!getTitle().toString().equals(getResources().getString(R.string.Circular))) {
                    fragment = new CircularFragment();
                    showFragment(fragment, false);
                }
                break;
            case 7:
                if (!getTitle().toString().equals(getResources().getString(R.string.ExamSchedule))) {
                    fragment = new ExamScheduleFragment();
                    showFragment(fragment, false);
                }
                break;
            case 8:
                if (!getTitle().toString().equals(getResources().getString(R.string.PhotoGallery))) {
                    fragment = new AlbumFragment();
                    showFragment(fragment, false);
                }
                break;
            case 9:
                if (!getTitle().toString().equals(getResources().getString(R.string.VideoGallery))) {
                    fragment = new VideoGalleryFragment();
                    showFragment(fragment, false);
                }
                break;
            case 10:
                if (!getTitle().toString().equals(getResources().getString(R.string.ContactUs))) {
                    fragment = new ContactUsFragment();
                    showFragment(fragment, false);
                }
                break;

        }
        drawerViews.drawerLayout.closeDrawer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);

        MenuItem profileItem = menu.findItem(R.id.profile);
        MenuItem notificationItem = menu.findItem(R.id.notification);

        // mutate gives this icon its own state, so the white SRC_ATOP tint does not change other
        // users of the same drawable resource; a null icon is left untinted.
        Drawable profileImage = profileItem.getIcon();
        if (profileImage != null) {
            profileImage.mutate();
            profileImage.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        }

        Drawable notificationImage = notificationItem.getIcon();
        if (notificationImage != null) {
            notificationImage.mutate();
            notificationImage.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
        }
        return true;
    }

    /**
     * The home button opens the drawer from the left. Profile and notification open their
     * fragments on the back stack unless the title shows that section already. Every item, handled
     * or not, returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            drawerViews.drawerLayout.openDrawer(Gravity.LEFT);
            return true;
        } else if (id == R.id.profile) {
            if (!getTitle().toString().equals(getResources().getString(R.string.Profile)))
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFragment(new ProfileFragment(), true);
                    }
                });
            return true;
        } else if (id == R.id.notification) {
            if (!getTitle().toString().equals(getResources().getString(R.string.notification)))
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showFragment(new NotificationFragment(), true);
                    }
                });
            return true;
        }

        return true;
    }

    /**
     * Its field initializers run at construction, so it must be created after setContentView; the
     * menu view comes from the drawer layout itself.
     */
    private class DrawerViews {
        private DuoDrawerLayout drawerLayout = (DuoDrawerLayout) findViewById(R.id.drawer);
        private DuoMenuView menuView = (DuoMenuView) drawerLayout.getMenuView();
        private Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

    }
}
