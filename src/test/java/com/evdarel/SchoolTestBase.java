package com.evdarel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.evdarel.storage.StudentDataStore;
import com.triz.vidhyadeepcampus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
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
    protected static final Path DATA = Paths.get("stubs/server/school-data.json");
    protected static SchoolServer server;
    protected Application app;
    protected StudentDataStore store;

    @Before
    public void startPhone() throws IOException {
        if (server == null) {
            server = SchoolServer.start(0, DATA);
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
        // A phone creates the application once per process; Robolectric creates it for each test.
        ReflectionHelpers.setStaticField(ViewTarget.class, "isTagUsedAtLeastOnce", false);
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

    /** The school server comes back on the same address after a test stopped it. */
    protected static void restartServer() {
        try {
            server = SchoolServer.start(server.port(), DATA);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The texts of the visible text views under root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> found = new ArrayList<>();
        if (root.getVisibility() == View.VISIBLE) {
            if (root instanceof TextView) {
                found.add(((TextView) root).getText().toString());
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    found.addAll(texts(((ViewGroup) root).getChildAt(i)));
                }
            }
        }
        return found;
    }

    /** Taps the visible view under root that shows this text. */
    protected static void tap(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tap(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** The broadcast a phone sends when an SMS with this text arrives (one GSM 7-bit part). */
    protected static Intent smsDelivered(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.writeBytes(new byte[] {0x00, 0x04, 0x04, (byte) 0x81, 0x55, 0x65, 0x00, 0x00,
                0x62, 0x21, (byte) 0x81, 0x21, 0x00, 0x00, 0x00, (byte) text.length()});
        int bits = 0, septets = 0;
        for (char c : text.toCharArray()) {
            septets |= (c & 0x7f) << bits;
            for (bits += 7; bits >= 8; bits -= 8, septets >>>= 8) {
                pdu.write(septets & 0xff);
            }
        }
        if (bits > 0) {
            pdu.write(septets & 0xff);
        }
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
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

    /** The home screen for a signed-in parent's student, opened on the given screen. */
    protected HomeScreenActivity home(String mobile, String student, String openWindow) {
        signIn(mobile, student);
        return open(openWindow);
    }

    /** The home screen for the student already signed in, opened on the given screen. */
    protected HomeScreenActivity open(String openWindow) {
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class,
                new Intent(app, HomeScreenActivity.class).putExtra("openWindow", openWindow)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The list of the screen shown, once its adapter holds this many rows. */
    protected static RecyclerView list(HomeScreenActivity home, int rows) {
        RecyclerView list = shown(home).getView().findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    /** Row i as the list's adapter creates and binds it, whatever fits on the screen. */
    @SuppressWarnings("unchecked")
    protected static View row(RecyclerView list, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    protected static Fragment shown(HomeScreenActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
