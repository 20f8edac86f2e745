// Stand-in for the crash-reporting kit loader (not served by any registry). It sets up each kit
// it is given through the app's own kit base class and sends nothing anywhere.
package d.a.a.a;

import android.content.Context;

import d.a.a.a.n.b.r;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class c_2 {
    private static c_2 instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Sets up the given kits once per process, dependencies first; later calls keep the first
     * set-up and return it.
     */
    public static synchronized c_2 a(Context context, i<?>... givenKits) {
        if (instance == null) {
            instance = new c_2();
            List<i<?>> sorted = new ArrayList<>(Arrays.asList(givenKits));
            Collections.sort(sorted);
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            r idManager = new r();
            for (i<?> kit : sorted) {
                instance.start(app, kit, idManager);
            }
        }
        return instance;
    }

    private <T> void start(Context context, i<T> kit, r idManager) {
        kit.a(context, this, null, idManager);
        kit.m();
    }

    /** Where the kits' set-up work runs. */
    public ExecutorService b() {
        return executor;
    }
}
