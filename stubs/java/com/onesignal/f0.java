// Stand-in for the push notification service's opened-notification result.
package com.onesignal;

import org.json.JSONObject;

public class f0 {
    public Notification a;
    public e0 b;

    public static class Notification {
        public Payload a;
    }

    public static class Payload {
        /** The additional data sent with the notification. */
        public JSONObject e;
    }
}
