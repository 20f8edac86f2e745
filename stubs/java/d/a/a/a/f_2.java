// Stand-in for the crash-reporting kit loader's callback type; the loader here needs none.
package d.a.a.a;

public interface f_2<T> {
}
