// Stand-in for the crash-reporting kit loader (not served by any registry). It sets up each kit
// it is given through the app's own kit base class and sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import io.fabric.sdk.android.services.common.IdManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Fabric {
    private static Fabric instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Sets up the given kits once per process, dependencies first; later calls keep the first
     * set-up and return it.
     */
    public static synchronized Fabric with(Context context, Kit<?>... givenKits) {
        if (instance == null) {
            instance = new Fabric();
            List<Kit<?>> sorted = new ArrayList<>(Arrays.asList(givenKits));
            Collections.sort(sorted);
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            IdManager idManager = new IdManager();
            for (Kit<?> kit : sorted) {
                instance.start(app, kit, idManager);
            }
        }
        return instance;
    }

    private <T> void start(Context context, Kit<T> kit, IdManager idManager) {
        kit.a(context, this, null, idManager);
        kit.m();
    }

    /** Where the kits' set-up work runs. */
    public ExecutorService b() {
        return executor;
    }
}
