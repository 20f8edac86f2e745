// Stand-in for the app's JSON networking library (not served by any registry): the entry point.
package c.a;

public class a_2 {

    /** Starts a form POST to the given URL. */
    public static c.a.b.a_2.j a(String url) {
        return new c.a.b.a_2.j(url);
    }
}
