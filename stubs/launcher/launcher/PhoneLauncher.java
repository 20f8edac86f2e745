// Stand-in for the phone that runs the app (not part of the test run; `bash stubs/start` runs it):
// it starts the school server stand-in, gives the phone an IMEI, its own number and the permissions
// the manifest asks for, starts SplashActivity as the launcher does, starts each screen the app asks
// for, and prints the screen the app lands on.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Duration;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneLauncher {

    @Test
    public void start() throws Exception {
        SchoolServer server = SchoolServer.start(0, Paths.get("stubs/server/school-data.json"));
        System.setProperty("campus.path.url", server.baseUrl() + "mobile_app_path.php");
        System.setProperty("campus.store.url", server.baseUrl() + "store/apps/details?id=");
        System.out.println("School server stand-in at " + server.baseUrl());

        Application phone = RuntimeEnvironment.getApplication();
        shadowOf(phone).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS);
        TelephonyManager telephony = phone.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setDeviceId(System.getProperty("phone.imei", "358240051111110"));
        shadowOf(telephony).setLine1Number(System.getProperty("phone.number", "9876543210"));

        Intent launch = phone.getPackageManager().getLaunchIntentForPackage(phone.getPackageName());
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        run(3000);
        for (Intent next; (next = shadowOf(phone).getNextStartedActivity()) != null; run(1000)) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("Screen: " + screen.getClass().getName() + "  title: " + screen.getTitle());
        print(screen.getWindow().getDecorView(), "  ");
        server.stop();
    }

    /** Runs the phone's main thread for the given time, letting server replies arrive. */
    private static void run(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
