// Stand-in for the crash-reporting kit loader's annotation naming the kits one kit depends on.
package d.a.a.a.n.c;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface e_2 {
    Class<?>[] value();
}
