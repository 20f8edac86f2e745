// Stand-in for the crash-reporting kit loader's set-up task of one kit.
package io.fabric.sdk.android;

import io.fabric.sdk.android.services.concurrency.Task;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Executor;

class InitializationTask<Result> {
    private final Kit<Result> kit;

    InitializationTask(Kit<Result> kit) {
        this.kit = kit;
    }

    /** Kits here wait on no other task. */
    Collection<Task> c() {
        return Collections.emptyList();
    }

    /** Runs the kit's set-up on the executor when its pre-check allows it. */
    void a(Executor executor, Void... params) {
        if (!kit.n()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                kit.a(kit.d());
            }
        });
    }
}
