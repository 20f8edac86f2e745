/*
 * Walks the sign-in flow against the test server. LoginActivity prefills and checks the phone
 * number, then requests a code once the terms are accepted. It stores the account's students and
 * starts VerificationActivity with the number and code. VerificationActivity accepts a typed or
 * SMS-delivered code, marks the login in the store and opens the student picker or the home
 * screen. Server outages are simulated by stopping the server and restarting it in finally, so
 * later tests still have one.
 */
package com.evdarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarel.LoginScreen.LoginActivity;
import com.evdarel.LoginScreen.VerificationActivity;
import com.evdarel.MultipleScreen.MultiStudentActivity;
import com.triz.vidhyadeepcampus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login with the phone's number, the code check, and the student picker. */
public class LoginFlowTest extends SchoolTestBase {

    /**
     * setup runs the full create, start and resume lifecycle, so startup work such as prefilling
     * the number has already run.
     */
    private LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private VerificationActivity verification(Intent sent) {
        return Robolectric.buildActivity(VerificationActivity.class, sent).setup().get();
    }

    @Test
    public void phoneNumberIsPrefilledAndChecked() {
        LoginActivity activity = login();
        EditText number = activity.findViewById(R.id.usenamee);
        assertEquals(PARENT, number.getText().toString());
        assertTrue(activity.findViewById(R.id.smsVerificationButton).isEnabled());
        // The green colour follows a server check that lands later, hence the poll.
        waitFor(() -> number.getCurrentTextColor() == Color.GREEN);
    }

    @Test
    public void unknownOrShortNumberTurnsRed() {
        LoginActivity activity = login();
        EditText number = activity.findViewById(R.id.usenamee);
        // Ten digits that the server does not know give red text and a toast, both after the
        // reply.
        number.setText("9000000000");
        waitFor(() -> number.getCurrentTextColor() == Color.RED && ShadowToast.getLatestToast() != null);
        assertEquals("Mobile number is not registered", ShadowToast.getTextOfLatestToast());
        // Five digits disable the button at once, with no wait for the server.
        number.setText("98765");
        assertFalse(activity.findViewById(R.id.smsVerificationButton).isEnabled());
    }

    @Test
    public void termsMustBeAcceptedAndLinkOpensBrowser() {
        LoginActivity activity = login();
        // Without the agree box ticked, the request is refused with a toast.
        activity.findViewById(R.id.smsVerificationButton).performClick();
        assertEquals("Please Agree Terms & Conditions", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.view_tc).performClick();
        // nextStarted returns the intent that the terms link launched for the browser.
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://app-vendor.example/privacy-policy.html", browser.getDataString());
    }

    @Test
    public void otpRequestStoresStudentsAndOpensVerification() {
        LoginActivity activity = login();
        activity.findViewById(R.id.agree).performClick();
        activity.findViewById(R.id.smsVerificationButton).performClick();
        // The login screen finishes only after the code request succeeds, so this is the signal to
        // inspect what it started.
        waitFor(() -> activity.isFinishing());
        Intent sent = nextStarted();
        assertEquals(VerificationActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals(PARENT, sent.getStringExtra("mUserNameData"));
        assertTrue(sent.getStringExtra("code").matches("\\d{4}"));
        // The reply's student count and per-student fields are saved; student "1" is the second of
        // the two.
        assertEquals("2", store.getValue("NO_OF_STUDENT"));
        assertEquals("Diya Sharma", store.getStudentValue("FULL_NAME", "1"));
    }

    @Test
    public void unknownNumberGetsWarningAndServerDownGetsMaintenance() {
        LoginActivity activity = login();
        ((EditText) activity.findViewById(R.id.usenamee)).setText("9000000000");
        activity.findViewById(R.id.agree).performClick();
        activity.findViewById(R.id.smsVerificationButton).performClick();
        // The invalid-number dialog title only has to start with this text.
        waitFor(() -> dialogTitle().startsWith("Invalid login"));
        // With the server down, the same button must show the maintenance dialog instead.
        server.stop();
        try {
            activity.findViewById(R.id.smsVerificationButton).performClick();
            waitFor(() -> dialogTitle().equals("Maintenance - Try after sometime"));
        } finally {
            restartServer();
        }
    }

    @Test
    public void phoneWithoutDeviceIdIsToldWhy() {
        // An empty device id stops the code request with a toast, so the login screen never
        // finishes.
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setDeviceId("");
        LoginActivity activity = login();
        activity.findViewById(R.id.agree).performClick();
        activity.findViewById(R.id.smsVerificationButton).performClick();
        waitFor(() -> "Device id required".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    /** A finger's tap at x, y in the view, as the screen delivers it. */
    private static void touch(View view, float x, float y) {
        // Down and up land at the same point, 50 ms apart, and are dispatched as touch events, so
        // the view's touch handling runs rather than a plain click.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Returns an empty string while no dialog exists, so polling conditions can call startsWith
     * and equals without a null check; the first text in the dialog's view tree counts as its
     * title.
     */
    private static String dialogTitle() {
        return ShadowDialog.getLatestDialog() == null ? ""
                : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0);
    }

    /**
     * Runs the whole code request for the given number and returns the intent that starts
     * verification, carrying the number and the code.
     */
    private Intent codeSentTo(String number) {
        LoginActivity activity = login();
        ((EditText) activity.findViewById(R.id.usenamee)).setText(number);
        activity.findViewById(R.id.agree).performClick();
        activity.findViewById(R.id.smsVerificationButton).performClick();
        waitFor(() -> activity.isFinishing());
        return nextStarted();
    }

    @Test
    public void rightCodeLogsInAndOpensPicker() {
        Intent sent = codeSentTo(PARENT);
        VerificationActivity activity = verification(sent);
        // The number is shown with the +91 prefix added.
        assertEquals("+91" + PARENT, ((TextView) activity.findViewById(R.id.numberText)).getText().toString());
        ((EditText) activity.findViewById(R.id.inputCode)).setText(sent.getStringExtra("code"));
        activity.onSubmitClicked(null);
        assertEquals("YES", store.getValue("USER_LOGIN_STATUS"));
        assertEquals(MultiStudentActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void wrongCodeFailsAndResendSendsANewCode() {
        Intent sent = codeSentTo(PARENT);
        VerificationActivity activity = verification(sent);
        String first = sent.getStringExtra("code");
        ((EditText) activity.findViewById(R.id.inputCode)).setText(first.equals("1111") ? "2222" : "1111");
        activity.onSubmitClicked(null);
        assertEquals("Not Done", ShadowToast.getTextOfLatestToast());
        assertEquals("-", store.getValue("USER_LOGIN_STATUS"));
        assertEquals("Verification failed", ((TextView) activity.findViewById(R.id.textView)).getText().toString());

        touch(activity.findViewById(R.id.resend_timer), 5, 5);
        // Resend stores the new code under student "0"; polling stops once that code differs from
        // the first one.
        waitFor(() -> !store.getStudentValue("REQ_APP_VERIFICATION_CODE", "0").equals(first));
        String resent = store.getStudentValue("REQ_APP_VERIFICATION_CODE", "0");
        ((EditText) activity.findViewById(R.id.inputCode)).setText(resent);
        activity.onSubmitClicked(null);
        assertEquals("YES", store.getValue("USER_LOGIN_STATUS"));
    }

    @Test
    public void phoneStateDeniedStillGetsTheCodeAndResendOnServerDownSaysSo() {
        // With phone state denied, only the Android ID identifies the phone, yet the code request
        // must still succeed.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        VerificationActivity activity = verification(codeSentTo(PARENT));
        server.stop();
        try {
            touch(activity.findViewById(R.id.resend_timer), 5, 5);
            waitFor(() -> dialogTitle().equals("Maintenance - Try after sometime"));
            // Exactly one dialog is showing, so the failed resend does not stack dialogs.
            assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        } finally {
            restartServer();
        }
    }

    @Test
    public void smsWithTheCodeVerifiesByItself() {
        Intent sent = codeSentTo("9123456789");
        verification(sent);
        // The SMS text only has to contain the code; the app picks it out and submits it with no
        // typing.
        app.sendBroadcast(smsDelivered("SCET: your login code is " + sent.getStringExtra("code")));
        waitFor(() -> "YES".equals(store.getValue("USER_LOGIN_STATUS")));
        // For this number the flow skips the picker: student "0" is selected and home opens with
        // no openWindow screen.
        assertEquals("0", store.getValue("CURRENT_STUDENT_SELECTED"));
        Intent home = nextStarted();
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("", home.getStringExtra("openWindow"));
    }

    @Test
    public void pickerListsStudentsAndTapSelectsOne() {
        signIn(PARENT, "0");
        MultiStudentActivity activity = Robolectric.buildActivity(MultiStudentActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // The list fills after a server reply, so the test waits for both rows.
        waitFor(() -> list.getChildCount() == 2);
        View second = list.getChildAt(1);
        assertEquals("Diya Sharma", ((TextView) second.findViewById(R.id.textViewName)).getText().toString());
        assertEquals("GV2023044", ((TextView) second.findViewById(R.id.textViewVersion)).getText().toString());
        // A touch 5 px inside the second row's top-left corner, in list coordinates, selects that
        // row, and the stored selection becomes "1".
        touch(list, second.getLeft() + 5, second.getTop() + 5);
        assertEquals("1", store.getValue("CURRENT_STUDENT_SELECTED"));
        assertEquals(HomeScreenActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
