package d.a.a.a;

import android.content.Context;

import d.a.a.a.n.b.r;

import java.io.File;
import java.util.Collection;

/**
 * Instances sort so that one listing another's class as a dependency comes after it.
 */
public abstract class i<Result> implements Comparable<i> {
    Context d_4;
    c_2 b;
    r f;
    h<Result> c = new h<>(this);
    f_2<Result> e;
    /**
     * Read once per instance; null when the subclass has no such annotation.
     */
    final d.a.a.a.n.c.e_2 g = getClass().getAnnotation(d.a.a.a.n.c.e_2.class);

    public c_2 g() {
        return this.b;
    }

    protected r h() {
        return this.f;
    }

    public abstract String k();

    public abstract String i();

    public Context e() {
        return this.d_4;
    }

    protected Collection<d.a.a.a.n.c.m> f() {
        return this.c.c();
    }

    protected abstract Result d();

    protected boolean n() {
        return true;
    }

    void a(Context context, c_2 fabric, f_2<Result> callback, r dataHelper) {
        this.b = fabric;
        this.d_4 = new d_2(context, this.i(), this.j());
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

    /**
     * For example, i() returning "core" gives ".Fabric/core" where the separator is "/".
     */
    public String j() {
        return ".Fabric" + File.separator + this.i();
    }

    @Override
    public int compareTo(i another) {
        // Dependency wins first; otherwise annotated instances sort after unannotated ones, and
        // ties give 0.
        if (this.b(another)) {
            return 1;
        } else if (another.b(this)) {
            return -1;
        } else if (this.l() && !another.l()) {
            return 1;
        } else {
            return !this.l() && another.l()?-1:0;
        }
    }

    /**
     * True only when this is annotated and one listed class is the same as, or a supertype of,
     * another's class.
     */
    boolean b(i another) {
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
