// Stand-in for the crash-reporting kit loader's per-kit context.
package d.a.a.a;

import android.content.Context;
import android.content.ContextWrapper;

class d_2 extends ContextWrapper {

    d_2(Context base, String componentName, String componentPath) {
        super(base);
    }
}
