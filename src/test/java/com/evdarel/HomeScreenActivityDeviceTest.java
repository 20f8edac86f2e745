/*
 * Checks the device name and Android version strings HomeScreenActivity builds from Build fields,
 * which ShadowBuild sets for each case.
 */
package com.evdarel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenActivityDeviceTest {
    private final HomeScreenActivity activity = new HomeScreenActivity();

    /**
     * Sets manufacturer and model together and reads the name back, so each case controls both
     * inputs.
     */
    private String deviceName(String manufacturer, String model) {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        return activity.getDeviceName();
    }

    @Test
    public void modelStartingWithManufacturerIsNotDoubled() {
        assertEquals("Google Pixel 8", deviceName("Google", "Google Pixel 8"));
    }

    @Test
    public void otherModelIsJoinedToCapitalisedManufacturer() {
        assertEquals("Samsung SM-G960F", deviceName("samsung", "SM-G960F"));
    }

    @Test
    public void androidVersionIsSdkThenRelease() {
        // Only the release is set here; the leading 35 comes from the SDK level the runner
        // emulates.
        ShadowBuild.setVersionRelease("10");
        assertEquals("35 (10)", activity.getAndroidVersion());
    }
}
