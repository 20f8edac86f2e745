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

public class m0 {
    private static Context context;
    private static v openedHandler;
    private static boolean subscribed;

    /** Starts the set-up for the app. */
    public static m n(Context appContext) {
        return new m(appContext);
    }

    /** The app turns this on after set-up; while off, no ids are handed out. */
    public static void g(boolean enabled) {
        subscribed = enabled;
    }

    /** Hands this device's player id and registration id to the callback, on the main thread. */
    public static void a(final t callback) {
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
                callback.a(playerId, registrationId);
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
        f0 result = new f0();
        result.a = new f0.Notification();
        result.a.a = new f0.Payload();
        result.a.a.e = additionalData;
        result.b = new e0();
        result.b.a = actionId == null ? e0.a_2.Opened : e0.a_2.ActionTaken;
        result.b.b = actionId;
        openedHandler.a(result);
    }

    public static class m {
        private final Context appContext;
        private v handler;

        m(Context appContext) {
            this.appContext = appContext;
        }

        public m a(v handler) {
            this.handler = handler;
            return this;
        }

        public void a() {
            context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
            openedHandler = handler;
        }
    }

    /** Receives each notification the user opens. */
    public interface v {
        void a(f0 result);
    }

    /** Receives the device's ids. */
    public interface t {
        void a(String userId, String registrationId);
    }
}
