// Stand-in for the crash-reporting kit (not served by any registry): it keeps the user fields the
// app gives it and sends nothing anywhere.
package com.crashlytics.android;

public class Crashlytics extends d.a.a.a.i<Void> {
    private static String userEmail;
    private static String userName;
    private static String userId;

    public static void a(String email) {
        userEmail = email;
    }

    public static void b(String name) {
        userName = name;
    }

    public static void c(String id) {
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
