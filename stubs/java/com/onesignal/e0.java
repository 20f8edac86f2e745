// Stand-in for the push notification service's action the user took on a notification.
package com.onesignal;

public class e0 {
    public a_2 a;
    public String b;

    public enum a_2 {
        Opened,
        ActionTaken
    }
}
