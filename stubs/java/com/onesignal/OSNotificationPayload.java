// Stand-in for the push notification service's notification payload.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    /** The additional data sent with the notification. */
    public JSONObject additionalData;
}
