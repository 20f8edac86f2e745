/*
 * Base for a pluggable component that produces a typed result. A setup call stores the owning
 * Fabric, a context scoped to the component's identifier and directory, a callback and an id
 * manager. A later call hands the Fabric's b() value and a single null Void to the initialization
 * task. compareTo orders components so that one declaring a dependency on another sorts after it,
 * and annotated ones sort after unannotated ones.
 */
package io.fabric.sdk.android;

import android.content.Context;

import io.fabric.sdk.android.services.common.IdManager;
import io.fabric.sdk.android.services.concurrency.DependsOn;
import io.fabric.sdk.android.services.concurrency.Task;

import java.io.File;
import java.util.Collection;

public abstract class Kit<Result> implements Comparable<Kit> {
    Context d_4;
    Fabric b;
    IdManager f;
    InitializationTask<Result> c = new InitializationTask<>(this);
    InitializationCallback<Result> e;
    /**
     * Read once per instance from the runtime class; it is null when the subclass has no DependsOn
     * annotation, which l() tests.
     */
    final DependsOn g = getClass().getAnnotation(DependsOn.class);

    public Fabric g() {
        return this.b;
    }

    protected IdManager h() {
        return this.f;
    }

    public abstract String k();

    public abstract String i();

    public Context e() {
        return this.d_4;
    }

    protected Collection<Task> f() {
        return this.c.c();
    }

    protected abstract Result d();

    protected boolean n() {
        return true;
    }

    /**
     * Must run before m(), because m() reads b, and e() returns null until this call sets the
     * context.
     */
    void a(Context context, Fabric fabric, InitializationCallback<Result> callback, IdManager dataHelper) {
        this.b = fabric;
        this.d_4 = new FabricContext(context, this.i(), this.j());
        this.e = callback;
        this.f = dataHelper;
    }

    final void m() {
        this.c.a(this.b.b(), new Void[]{null});
    }

    protected void a(Result result) {
    }

    protected void b(Result result) {
    }

    public String j() {
        // For example, if i() returns "x" and the separator is "/", the result is ".Fabric/x".
        return ".Fabric" + File.separator + this.i();
    }

    @Override
    public int compareTo(Kit another) {
        if (this.b(another)) {
            return 1;
        } else if (another.b(this)) {
            return -1;
        } else if (this.l() && !another.l()) {
            return 1;
        } else {
            // Two components with no dependency between them and the same annotation state compare
            // as 0.
            return !this.l() && another.l()?-1:0;
        }
    }

    /**
     * True only when this component's DependsOn lists a class that another's runtime class equals,
     * extends or implements; without the annotation the result is always false.
     */
    boolean b(Kit another) {
        if (this.l()) {
            Class[] dependencies = this.g.value();
            int count = dependencies.length;

            for(int index = 0; index < count; ++index) {
                Class dep = dependencies[index];
                if (dep.isAssignableFrom(another.getClass())) {
                    return true;
                }
            }
        }

        return false;
    }

    boolean l() {
        return this.g != null;
    }
}
