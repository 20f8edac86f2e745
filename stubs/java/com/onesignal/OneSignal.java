// Stand-in for the push notification service (a service that can't be had here):
// it keeps the app's opened-notification handler, gives this device a player id made once and
// kept, and lets the phone's stand-in deliver an opened notification to the handler.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

public class OneSignal {
    private static Context context;
    private static NotificationOpenedHandler openedHandler;
    private static boolean subscribed;

    /** Starts the set-up for the app. */
    public static Builder startInit(Context appContext) {
        return new Builder(appContext);
    }

    /** The app turns this on after set-up; while off, no ids are handed out. */
    public static void setSubscription(boolean enabled) {
        subscribed = enabled;
    }

    /** Hands this device's player id and registration id to the callback, on the main thread. */
    public static void idsAvailable(final IdsAvailableHandler callback) {
        if (context == null || !subscribed) {
            return;
        }
        SharedPreferences store = context.getSharedPreferences("push_service", Context.MODE_PRIVATE);
        if (!store.contains("player_id")) {
            store.edit().putString("player_id", UUID.randomUUID().toString())
                    .putString("registration_id", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        final String playerId = store.getString("player_id", null);
        final String registrationId = store.getString("registration_id", null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.idsAvailable(playerId, registrationId);
            }
        });
    }

    /**
     * For the phone's stand-in: the user opened a notification carrying this additional data, by
     * tapping it (actionId null) or one of its buttons.
     */
    public static void deliverOpenedNotification(JSONObject additionalData, String actionId) {
        if (openedHandler == null) {
            return;
        }
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = additionalData;
        result.action = new OSNotificationAction();
        result.action.type = actionId == null ? OSNotificationAction.ActionType.Opened : OSNotificationAction.ActionType.ActionTaken;
        result.action.actionID = actionId;
        openedHandler.notificationOpened(result);
    }

    public static class Builder {
        private final Context appContext;
        private NotificationOpenedHandler handler;

        Builder(Context appContext) {
            this.appContext = appContext;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
            openedHandler = handler;
        }
    }

    /** Receives each notification the user opens. */
    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    /** Receives the device's ids. */
    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }
}
