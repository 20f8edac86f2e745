// Stand-in for the crash-reporting kit loader's set-up task of one kit.
package d.a.a.a;

import d.a.a.a.n.c.m;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Executor;

class h<Result> {
    private final i<Result> kit;

    h(i<Result> kit) {
        this.kit = kit;
    }

    /** Kits here wait on no other task. */
    Collection<m> c() {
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
