package com.evdarel;

import static org.junit.Assert.assertEquals;

import com.evdarel.LoginScreen.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends SchoolTestBase {

    @Test
    public void newParentIsSentToLogin() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> SplashActivity.serverIp != null);
        advance(2000);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
