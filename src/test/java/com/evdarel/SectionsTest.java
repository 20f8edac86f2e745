/*
 * Drives the signed-in home screen through each section a parent can open: web pages, the
 * attendance and academic calendars, assignments, circulars, exams, notifications and the profile.
 * Each test first calls home() from the base class, which signs in through the splash flow for a
 * given mobile number and student index and then opens a named screen. The server's data file
 * decides every row count and text checked here, so a figure such as list(home, 4) only holds for
 * that data. The colour and day helpers read a calendar cell's mark and page back to a wanted
 * month, and row() binds a row whether or not the screen lays it out.
 */
package com.evdarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarel.Photo.AlbumFragment;
import com.evdarel.attendance.AttendanceFragment;
import com.evdarel.notification.NotificationFragment;
import com.mustafaferhan.MFCalendarView;
import com.triz.vidhyadeepcampus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The sections a parent browses, each filled from the server for the selected student. */
public class SectionsTest extends SchoolTestBase {

    /**
     * Any background that is not a ColorDrawable, including none at all (instanceof is false for
     * null), gives 0, so an unmarked cell fails the colour assertion instead of throwing.
     */
    private static int colour(View view) {
        return view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : 0;
    }

    /** Steps the calendar back to the month holding the date, as the user does with its arrow. */
    private static View day(MFCalendarView calendar, String date) {
        // The date is checked before each press, so no press happens when its month is already
        // showing. The child at index 0 of the calendar's first child is pressed as the back
        // arrow. The loop stops after 120 presses, ten years of months.
        for (int i = 0; i < 120 && calendar.findViewWithTag(date) == null; i++) {
            ((android.view.ViewGroup) calendar.getChildAt(0)).getChildAt(0).performClick();
        }
        // Null when the date was never reached, so the caller's next use of the cell fails.
        return calendar.findViewWithTag(date);
    }

    @Test
    public void aboutContactAndAchievementsShowTheSchoolsTitles() {
        // An empty openWindow opens no section, and the sections are then chosen by option index.
        HomeScreenActivity home = home(PARENT, "0", "");
        String[] expected = {"founded in 1998", "Phone: 0261-2456789", "District Science Fair"};
        // Option indexes 1, 10 and 3 line up with the three phrases above. The last one opened
        // sets the title checked after the loop.
        int[] options = {1, 10, 3};
        for (int i = 0; i < 3; i++) {
            home.onOptionClicked(options[i], null);
            WebView page = shown(home).getView().findViewById(R.id.webView1);
            // The lambda cannot capture the loop counter i, which changes, so the phrase is copied
            // into a local that does not.
            String wanted = expected[i];
            // Each page's HTML arrives from the server after the fragment is shown, so the test
            // waits on the WebView's last loadData rather than reading it at once.
            waitFor(() -> shadowOf(page).getLastLoadData() != null && shadowOf(page).getLastLoadData().data.contains(wanted));
        }
        assertEquals("Achievements", home.getTitle().toString());
    }

    @Test
    public void attendanceMarksDaysAndListsADaysSubjects() {
        HomeScreenActivity home = home(PARENT, "0", "ATTENDANCE");
        MFCalendarView calendar = shown(home).getView().findViewById(R.id.mFCalendarView);
        // The month's marks are drawn only once the attendance days are stored, so stepping the
        // calendar before this could find unmarked cells.
        waitFor(() -> store.getStringList("AttendanceDays") != null);
        View absentDay = day(calendar, "2026-11-04");
        assertEquals(Color.rgb(198, 40, 40), colour(absentDay));
        assertEquals(Color.rgb(46, 125, 50), colour(calendar.findViewWithTag("2026-11-05")));
        absentDay.performClick();
        // Tapping a day fetches that day's subjects; four rows come back for this date in the
        // server data.
        RecyclerView subjects = list(home, 4);
        View row = row(subjects, 0);
        assertEquals("Absent", ((TextView) row.findViewById(R.id.attendance)).getText().toString());
        // The items view of an absent row carries a ColorDrawable, so colour() reads it directly.
        assertEquals(Color.parseColor("#FF0000"), colour(row.findViewById(R.id.items)));
        assertEquals("Subject Name :- Mathematics", ((TextView) row.findViewById(R.id.subject_name)).getText().toString());
        calendar.findViewWithTag("2026-11-07").performClick();
        // This date has no records, and the reply is only a toast, so the test waits for its text.
        waitFor(() -> "No record found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @Config(qualifiers = "h900dp")
    public void aDayWithoutRecordsEmptiesTheListAndKeepsTheMonthsMarks() {
        HomeScreenActivity home = home(PARENT, "0", "ATTENDANCE");
        MFCalendarView calendar = shown(home).getView().findViewById(R.id.mFCalendarView);
        waitFor(() -> store.getStringList("AttendanceDays") != null);
        day(calendar, "2026-11-04").performClick();
        RecyclerView subjects = list(home, 4);
        waitFor(() -> subjects.getChildCount() > 0);
        // The fragment's static attendanceDates still holds the absent day, so the month's marks
        // survive the tap.
        assertTrue(AttendanceFragment.attendanceDates.contains("2026-11-04"));
        calendar.findViewWithTag("2026-11-07").performClick();
        waitFor(() -> "No record found".equals(ShadowToast.getTextOfLatestToast()));
        // After a day with no records the laid-out children fall to zero, so the earlier day's
        // rows are gone.
        waitFor(() -> subjects.getChildCount() == 0);
    }

    @Test
    public void aSubjectWithoutItsTypeIsListedWithTheDaysOthers() {
        // The second parent number has one student, index 0, whose data holds the rows with
        // missing fields.
        HomeScreenActivity home = home("9123456789", "0", "ATTENDANCE");
        MFCalendarView calendar = shown(home).getView().findViewById(R.id.mFCalendarView);
        waitFor(() -> store.getStringList("AttendanceDays") != null);
        day(calendar, "2026-11-05").performClick();
        // Row 4 is the fifth of this day's five subjects, the one the test name says has no type.
        View row = row(list(home, 5), 4);
        assertEquals("Subject Name :- Library", ((TextView) row.findViewById(R.id.subject_name)).getText().toString());
    }

    @Test
    public void calendarListsTheEventsOfATappedDate() {
        HomeScreenActivity home = home(PARENT, "0", "");
        // Option 2 opens the academic calendar, which stores its marked days under StatusDays, not
        // AttendanceDays.
        home.onOptionClicked(2, null);
        MFCalendarView calendar = shown(home).getView().findViewById(R.id.mFCalendarView);
        waitFor(() -> store.getStringList("StatusDays") != null);
        View sportsDay = day(calendar, "2026-11-20");
        assertEquals(Color.rgb(21, 101, 192), colour(sportsDay));
        sportsDay.performClick();
        View row = row(list(home, 1), 0);
        assertEquals("Annual Sports Day", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // The title is checked last, after the event list has loaded.
        assertEquals("Academic Calendar", home.getTitle().toString());
    }

    @Test
    public void assignmentsListWithAttachmentOnlyWhenThereIsOne() {
        HomeScreenActivity home = home(PARENT, "0", "ASSIGNMENT");
        // Four assignments exist for this student. Only row 3 has no attachment, so its attachment
        // view is GONE.
        RecyclerView rows = list(home, 4);
        assertTrue(texts(row(rows, 0)).contains("2026-11-03"));
        assertEquals(View.GONE, row(rows, 3).findViewById(R.id.subject_attachment).getVisibility());
        row(rows, 0).findViewById(R.id.subject_attachment).performClick();
        // nextStarted consumes the started intent, so a later call in the same test sees only what
        // was started after it.
        Intent image = nextStarted();
        assertEquals(FullImage.class.getName(), image.getComponent().getClassName());
        // The url extra is the server base URL plus the file path, so the image is fetched from
        // the same server.
        assertEquals(server.baseUrl() + "files/homework_map.png", image.getStringExtra("url"));
        android.view.ViewGroup content = Robolectric.buildActivity(FullImage.class, image).setup().get()
                .findViewById(android.R.id.content);
        // The first child of FullImage's content frame is taken as its ImageView.
        ImageView photo = (ImageView) content.getChildAt(0);
        // The image loads asynchronously, so the test waits until a BitmapDrawable is set before
        // it reads any pixel.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        assertNotEquals(Color.rgb(198, 40, 40), ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void anAssignmentWithoutATitleIsListedWithTheOthers() {
        HomeScreenActivity home = home("9123456789", "0", "ASSIGNMENT");
        // Row 2 is the last of the three rows. It is still listed and shows its date even though
        // the test name says it has no title.
        View row = row(list(home, 3), 2);
        assertTrue(texts(row).contains("2026-12-09"));
        assertEquals(View.GONE, row.findViewById(R.id.subject_attachment).getVisibility());
    }

    @Test
    public void aCircularWithoutAnAttachmentIsListedWithTheOthers() {
        HomeScreenActivity home = home("9123456789", "0", "CIRCULAR");
        // The circular at row 2 has no file, so its attachment view is GONE while its date still
        // shows.
        View row = row(list(home, 3), 2);
        assertTrue(texts(row).contains("2026-12-10"));
        assertEquals(View.GONE, row.findViewById(R.id.subject_attachment).getVisibility());
    }

    @Test
    public void circularAttachmentsOpenByKind() {
        HomeScreenActivity home = home(PARENT, "0", "CIRCULAR");
        // Rows 0, 1 and 2 carry a PDF, an HTML page and an image. Each click is checked straight
        // after it because nextStarted returns started activities in order.
        RecyclerView rows = list(home, 4);
        row(rows, 0).findViewById(R.id.subject_attachment).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real view intent in EXTRA_INTENT, which holds the PDF MIME type
        // and URL.
        Intent pdf = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", pdf.getType());
        assertEquals(server.baseUrl() + "files/circular_sample.pdf", pdf.getDataString());

        row(rows, 1).findViewById(R.id.subject_attachment).performClick();
        Intent page = nextStarted();
        assertEquals(BookPlan.class.getName(), page.getComponent().getClassName());
        android.view.ViewGroup content = Robolectric.buildActivity(BookPlan.class, page).setup().get()
                .findViewById(android.R.id.content);
        // BookPlan's content frame holds a WebView as its first child, loaded with the notice
        // page's URL.
        assertEquals(server.baseUrl() + "files/notice.html", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
        row(rows, 2).findViewById(R.id.subject_attachment).performClick();
        Intent image = nextStarted();
        assertEquals(FullImage.class.getName(), image.getComponent().getClassName());
    }

    @Test
    public void examScheduleListsTheStandardsExams() {
        // Student index 1 of the first parent belongs to a standard with two exams.
        HomeScreenActivity home = home(PARENT, "1", "EXAM");
        RecyclerView rows = list(home, 2);
        // Index 1 of the row's visible texts is the second TextView in layout order, here ending
        // in the subject.
        assertTrue(texts(row(rows, 0)).get(1).endsWith("English"));
        assertEquals("Exam Schedule", home.getTitle().toString());
    }

    @Test
    public void anExamWithoutAnEndTimeIsListedWithTheOthers() {
        HomeScreenActivity home = home("9123456789", "0", "EXAM");
        RecyclerView rows = list(home, 3);
        // The third exam has no end time but is still bound, and its subject text is still shown.
        assertTrue(texts(row(rows, 2)).get(1).endsWith("Computer practical"));
    }

    @Test
    public void notificationTapOpensTheScreenItNames() {
        HomeScreenActivity home = home(PARENT, "0", "NOTIFICATION");
        RecyclerView rows = list(home, 4);
        assertEquals("Photo Gallery", ((TextView) row(rows, 0).findViewById(R.id.noti_title)).getText().toString());
        // A tap on a row's items view replaces the container fragment with the screen the
        // notification names.
        row(rows, 0).findViewById(R.id.items).performClick();
        assertTrue(shown(home) instanceof AlbumFragment);
        // Option 0 and the notification menu item bring the list back, so row 3 can be tapped from
        // a fresh list.
        home.onOptionClicked(0, null);
        shadowOf(home).clickMenuItem(R.id.notification);
        row(list(home, 4), 3).findViewById(R.id.items).performClick();
        assertTrue(shown(home) instanceof AttendanceFragment);
    }

    @Test
    public void profileShowsTheStoredStudent() {
        // The profile fields come from what sign-in stored for this number's student.
        HomeScreenActivity home = home("9123456789", "0", "");
        shadowOf(home).clickMenuItem(R.id.profile);
        View profile = shown(home).getView();
        assertEquals("Kabir Mehta", ((TextView) profile.findViewById(R.id.username)).getText().toString());
        assertEquals("GB2018009", ((TextView) profile.findViewById(R.id.enrollment_no)).getText().toString());
        assertEquals("9123456789", ((TextView) profile.findViewById(R.id.mobile_number)).getText().toString());
        assertEquals("Profile", home.getTitle().toString());
    }

    @Test
    public void notificationWithoutAScreenIsListedAndTapStaysHere() {
        HomeScreenActivity home = home("9123456789", "0", "NOTIFICATION");
        RecyclerView rows = list(home, 3);
        View notice = row(rows, 2);
        assertEquals("Notice", ((TextView) notice.findViewById(R.id.noti_title)).getText().toString());
        assertEquals("Parents' meeting for Std 9 on 12 December 2026.",
                ((TextView) notice.findViewById(R.id.noti_type)).getText().toString());
        // This notice names no screen, so the tap leaves the notification list in place.
        notice.findViewById(R.id.items).performClick();
        assertTrue(shown(home) instanceof NotificationFragment);
    }

    @Test
    public void profileBackOpensHomeOnce() {
        HomeScreenActivity home = home(PARENT, "0", "");
        shadowOf(home).clickMenuItem(R.id.profile);
        View profile = shown(home).getView();
        List<Fragment> homes = new ArrayList<>();
        // The callback is registered only after the profile is shown, so only HomeFragments
        // created by the back key are counted. false means fragments nested in child managers are
        // not reported.
        home.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager manager, Fragment fragment, Bundle state) {
                if (fragment instanceof HomeFragment) {
                    homes.add(fragment);
                }
            }
        }, false);
        // Both the key-down and the key-up are sent to the profile view, as a real back press
        // sends them.
        profile.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        profile.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shown(home) instanceof HomeFragment);
        // Exactly one HomeFragment is created across the two key events, so the back press is not
        // handled on both of them.
        assertEquals(1, homes.size());
        assertEquals("Home", home.getTitle().toString());
    }
}
