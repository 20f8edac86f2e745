// Stand-in for the networking library's error: a refused connection, a non-2xx status or a reply
// that is not a JSON object.
package c.a.d;

public class a_2 extends Exception {

    public a_2(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public String toString() {
        return "a_2: " + getMessage() + (getCause() == null ? "" : " (" + getCause() + ")");
    }
}
