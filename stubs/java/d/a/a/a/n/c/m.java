// Stand-in for the crash-reporting kit loader's task type that a kit's set-up may wait on.
package d.a.a.a.n.c;

public interface m {
}
