// Stand-in for the crash-reporting kit (not served by any registry): it keeps the user fields the
// app gives it and sends nothing anywhere.
package com.crashlytics.android;

public class Crashlytics extends io.fabric.sdk.android.Kit<Void> {
    private static String userEmail;
    private static String userName;
    private static String userId;

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setUserIdentifier(String id) {
        userId = id;
    }

    @Override
    public String k() {
        return "stand-in";
    }

    @Override
    public String i() {
        return "com.crashlytics.android";
    }

    @Override
    protected Void d() {
        return null;
    }
}
