// Stand-in for the crash-reporting kit loader's device id helper; the app's kits ask nothing of it.
package d.a.a.a.n.b;

public class r {
}
