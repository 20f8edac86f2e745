// Stand-in for the push notification service's notification.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
