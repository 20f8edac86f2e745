package com.evdarel;

public class AppConstants {
    /**
     * Copied from SplashActivity.serverIp once, at class initialisation; later changes to serverIp
     * are not seen.
     */
    public static final String baseUrl = SplashActivity.serverIp;

}
