/*
 * Starts OneSignal push handling for the whole app. When a notification is opened, it launches
 * HomeScreenActivity with the payload's "openWindow" value so that section opens. It also gives
 * Glide a fixed view tag id.
 */
package com.evdarel;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.triz.vidhyadeepcampus.R;

import org.json.JSONObject;

public class ScetApp extends Application {
    /**
     * Section requested by the last opened notification; it is never left null, as missing data or
     * a missing key becomes an empty string.
     */
    String pendingOpenWindow;

    @Override
    public void onCreate() {
        super.onCreate();
        OneSignal.Builder builder = OneSignal.startInit(this);
        builder.setNotificationOpenedHandler(new NotificationOpenedHandler(this));
        builder.init();
        OneSignal.setSubscription(true);
        // Glide keeps its request under this tag id, leaving each view's plain setTag free for the
        // app.
        com.bumptech.glide.request.target.ViewTarget.setTagId(R.id.glide_tag);
    }

    public class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

        private Application app;

        public NotificationOpenedHandler(Application application) {
            app = application;
        }

        private void launchHome(String identifier){
            Intent intent = new Intent(app, HomeScreenActivity.class);
            // NEW_TASK is needed because the start comes from an application context;
            // REORDER_TO_FRONT brings an existing home screen forward instead of stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("openWindow", identifier);
            app.startActivity(intent);
        }

        @Override
        public void notificationOpened(OSNotificationOpenResult result) {

            JSONObject data = result.notification.payload.additionalData;

            if (data != null) {
                data.optString("key", null);
                pendingOpenWindow = data.optString("openWindow", null);
            }else{
                pendingOpenWindow ="";
            }
            if(pendingOpenWindow == null)
            {
                pendingOpenWindow ="";
            }

            // Only logs a pressed button's id; the same section opens either way.
            if (result.action.type == OSNotificationAction.ActionType.ActionTaken)
                Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);

            launchHome(pendingOpenWindow);


        }
    }

}
