/*
 * Tests the launcher activity, which reads the server path, then after a 2-second main-thread
 * delay routes by the stored login status and mobile number. A returning parent is logged in
 * again: several students lead to the student picker and one student leads straight to the home
 * screen. An unknown number clears the stored session, and a failed server, a closed splash or a
 * missing network each have their own outcome. routedTo builds a splash, lets its delay pass and
 * returns the class it started.
 */
package com.evdarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evdarel.LoginScreen.LoginActivity;
import com.evdarel.MultipleScreen.MultiStudentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;

/** The launcher screen: server path, then routing by the stored login. */
public class SplashActivityTest extends SchoolTestBase {

    private String routedTo() {
        // Each call builds a fresh splash, so one test can route twice after changing the stored
        // number.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Routing happens only after the 2000 ms main-thread delay, so the virtual clock is moved
        // past it first.
        advance(2000);
        // peekNextStartedActivity does not consume the intent, so nextStarted below still returns
        // it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void newParentIsSentToLoginOnceThePathIsRead() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The path read from the server is stored under these preference names once it arrives.
        // Waiting on that shows the read happened before routing.
        waitFor(() -> server.baseUrl().equals(app.getSharedPreferences("IPIPIP", 0).getString("MainIpMainIp", null)));
        // Nothing is started before the delay, even though the path has already arrived.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        advance(2000);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void returningParentIsLoggedInAgain() {
        store.putValue("USER_LOGIN_STATUS", "YES");
        store.putStudentValue("MOBILE_NUMBER", PARENT, "0");
        // This number has two students in the data, so the picker is shown and NO_OF_STUDENT
        // becomes "2".
        assertEquals(MultiStudentActivity.class.getName(), routedTo());
        assertEquals("2", store.getValue("NO_OF_STUDENT"));
        store.putStudentValue("MOBILE_NUMBER", "9123456789", "0");
        // A number with a single student goes straight to the home screen with student "0"
        // selected and that student's details stored.
        assertEquals(HomeScreenActivity.class.getName(), routedTo());
        assertEquals("0", store.getValue("CURRENT_STUDENT_SELECTED"));
        assertEquals("Kabir Mehta", store.getStudentValue("FULL_NAME", "0"));
    }

    @Test
    public void phoneWithoutDeviceIdLogsInWithItsAndroidId() {
        // With no device id from the phone, login falls back to the ANDROID_ID in secure settings
        // and still reaches the picker.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        store.putValue("USER_LOGIN_STATUS", "YES");
        store.putStudentValue("MOBILE_NUMBER", PARENT, "0");
        assertEquals(MultiStudentActivity.class.getName(), routedTo());
    }

    @Test
    public void serverDownClosesTheSplashWithAMessage() {
        store.putValue("USER_LOGIN_STATUS", "YES");
        store.putStudentValue("MOBILE_NUMBER", PARENT, "0");
        // The server is static and shared by all tests in the process, so it is restarted in
        // finally on the same port, keeping the URLs set in the base class valid.
        server.stop();
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            advance(2000);
            waitFor(splash::isFinishing);
            assertEquals("Maintenance - Try after sometime", ShadowToast.getTextOfLatestToast());
        } finally {
            restartServer();
        }
    }

    @Test
    public void splashClosedBeforeThePathArrivesTakesItsDialogAlong() throws IOException {
        // The socket is bound but never accepts, so the path request gets no reply and the loading
        // dialog stays open.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("campus.path.url", "http://localhost:" + silent.getLocalPort() + "/");
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // Closing the splash while the request is pending must dismiss the dialog it owns.
            splash.pause().stop().destroy();
            assertFalse(loading.isShowing());
        } finally {
            // The path URL is a process-wide property that the base class sets only once, so it is
            // restored for later tests.
            System.setProperty("campus.path.url", server.baseUrl() + "mobile_app_path.php");
        }
    }

    @Test
    public void invalidLoginClearsTheStoredSession() {
        store.putValue("USER_LOGIN_STATUS", "YES");
        store.putStudentValue("MOBILE_NUMBER", "9000000000", "0");
        // A number the server does not know routes to login and leaves the store's preferences
        // file empty.
        assertEquals(LoginActivity.class.getName(), routedTo());
        assertTrue(app.getSharedPreferences(store.PREFS_NAME, 0).getAll().isEmpty());
    }

    @Test
    public void noNetworkAsksToCheckTheConnection() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // A null active network makes the splash show the connection dialog instead of requesting
        // the path.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        advance(2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Please check internet connection"));
        tap(dialog.getWindow().getDecorView(), "OK");
        assertTrue(splash.isFinishing());
    }
}
