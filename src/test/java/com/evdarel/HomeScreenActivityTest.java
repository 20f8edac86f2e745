/*
 * Drives the home screen through base-class helpers that take the parent's number, a student index
 * and an openWindow name, then checks the shown fragment, the title, the drawer header and the
 * menu. Drawer options and toolbar items each swap the shown section. An opened push notification
 * starts the home screen on the screen it names. Push registration is checked on the test server,
 * which records a player id per user.
 */
package com.evdarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.evdarel.Menu.DuoDrawerLayout;
import com.evdarel.Video.VideoGalleryFragment;
import com.evdarel.attendance.AttendanceFragment;
import com.evdarel.notification.NotificationFragment;
import com.evdarel.profile.ProfileFragment;
import com.onesignal.OneSignal;
import com.triz.vidhyadeepcampus.R;

import org.json.JSONObject;
import org.junit.Test;

/** The home screen: drawer menu, header, toolbar items, openWindow routing, push registration. */
public class HomeScreenActivityTest extends SchoolTestBase {

    /**
     * The drawer's menu view holds the option list as its second child; the cast fails if that
     * child is anything else.
     */
    private static ListView menu(HomeScreenActivity home) {
        DuoDrawerLayout drawer = home.findViewById(R.id.drawer);
        return (ListView) drawer.getMenuView().getChildAt(1);
    }

    @Test
    public void headerShowsSelectedStudentAndPlayerIdIsRegistered() {
        HomeScreenActivity home = home(PARENT, "1", "");
        assertTrue(shown(home) instanceof HomeFragment);
        assertEquals("Home", home.getTitle().toString());
        assertEquals("Diya Sharma", ((TextView) home.findViewById(R.id.duo_view_header_text_title)).getText().toString());
        assertEquals("GV2023044", ((TextView) home.findViewById(R.id.duo_view_header_text_sub_title)).getText().toString());
        assertEquals(11, menu(home).getCount());
        // Registration completes after the screen opens, so the test polls until the server holds
        // a player id for user 1002 instead of asserting at once.
        waitFor(() -> server.playerIdOf("1002") != null);
    }

    @Test
    public void phoneWithoutDeviceIdRegistersWithItsAndroidId() {
        signIn(PARENT, "0");
        // With no telephony device id, registration has to fall back to the Android ID stored in
        // secure settings.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        open("");
        // The id kept locally in the push_service preferences must become user 1001's player id on
        // the server; it is read once, before polling starts.
        String playerId = app.getSharedPreferences("push_service", 0).getString("player_id", null);
        waitFor(() -> playerId.equals(server.playerIdOf("1001")));
    }

    @Test
    public void drawerOptionOpensItsSectionOnce() {
        HomeScreenActivity home = home(PARENT, "0", "");
        DuoDrawerLayout drawer = home.findViewById(R.id.drawer);
        drawer.openDrawer(GravityCompat.START);
        ListView options = menu(home);
        assertEquals("Attendance", options.getAdapter().getItem(4));
        // Position and id are both 4, the Attendance row checked above; the row view for the click
        // is built fresh from the adapter.
        options.performItemClick(options.getAdapter().getView(4, null, options), 4, 4);
        assertTrue(shown(home) instanceof AttendanceFragment);
        assertEquals("Attendance", home.getTitle().toString());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        androidx.fragment.app.Fragment attendance = shown(home);
        options.performItemClick(options.getAdapter().getView(4, null, options), 4, 4);
        // A second click on the section already shown keeps the same fragment instance rather than
        // replacing it.
        assertSame(attendance, shown(home));
    }

    @Test
    public void openWindowPicksTheFirstScreen() {
        assertTrue(shown(home(PARENT, "0", "video_gallery")) instanceof VideoGalleryFragment);
        // An openWindow name the routing does not map leaves no fragment shown at all.
        assertNull(shown(home(PARENT, "0", "OpenRemarks")));
    }

    @Test
    public void toolbarOpensProfileAndNotifications() {
        HomeScreenActivity home = home(PARENT, "0", "");
        shadowOf(home).clickMenuItem(R.id.profile);
        assertTrue(shown(home) instanceof ProfileFragment);
        shadowOf(home).clickMenuItem(R.id.notification);
        assertTrue(shown(home) instanceof NotificationFragment);
    }

    @Test
    public void openedPushNotificationOpensHomeOnItsScreen() throws Exception {
        // The notification's additional data carries the openWindow name that the started home
        // screen receives as an extra.
        OneSignal.deliverOpenedNotification(new JSONObject().put("openWindow", "CIRCULAR"), null);
        Intent opened = nextStarted();
        assertEquals(HomeScreenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("CIRCULAR", opened.getStringExtra("openWindow"));
        // Android requires this flag when an activity is started from a context that is not an
        // activity.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // With no data the extra is still present, as an empty string rather than null.
        OneSignal.deliverOpenedNotification(null, "dismiss");
        assertEquals("", nextStarted().getStringExtra("openWindow"));
    }
}
