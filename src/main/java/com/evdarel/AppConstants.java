package com.evdarel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class AppConstants {
    /**
     * Copied from SplashActivity.serverIp once, at class initialisation; later changes to serverIp
     * are not seen.
     */
    public static final String baseUrl = SplashActivity.serverIp;

    /**
     * The id sent as imei_no: the phone's device id, or its Android id where the phone has none,
     * the system withholds it (Android 10 and later) or the phone-state permission was denied.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String deviceId(Context context) {
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (id != null) {
                return id;
            }
        } catch (SecurityException denied) {
            // Falls through to the Android id.
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
