package com.evdarel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Glide;
import com.evdarel.storage.StudentDataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/**
 * Runs the app against the school server stand-in on this machine, on a phone with a device id,
 * its own number and the permissions the manifest asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SchoolTestBase {
    protected static final String PARENT = "9876543210";
    protected static SchoolServer server;
    protected Application app;
    protected StudentDataStore store;

    @Before
    public void startPhone() throws IOException {
        if (server == null) {
            server = SchoolServer.start(0, Paths.get("stubs/server/school-data.json"));
            System.setProperty("campus.path.url", server.baseUrl() + "mobile_app_path.php");
            System.setProperty("campus.store.url", server.baseUrl() + "store/apps/details?id=");
            SplashActivity.serverIp = server.baseUrl();
        }
        app = RuntimeEnvironment.getApplication();
        ShadowApplication phone = shadowOf(app);
        phone.grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setDeviceId("358240051111110");
        shadowOf(telephony).setLine1Number(PARENT);
        store = new StudentDataStore(app);
    }

    /** Lets replies still on their way land before the next test. */
    @After
    public void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        Glide.tearDown();
    }

    /** Runs the main thread until the condition holds, as replies from the server arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Signs in as the app does at start for a returning parent, then picks the student. */
    protected void signIn(String mobile, String student) {
        store.putValue("USER_LOGIN_STATUS", "YES");
        store.putStudentValue("MOBILE_NUMBER", mobile, "0");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        advance(2000);
        waitFor(() -> !store.getValue("NO_OF_STUDENT").equals("-") && nextStarted() != null);
        store.putValue("CURRENT_STUDENT_SELECTED", student);
        splash.destroy();
    }
}
