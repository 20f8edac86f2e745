// Stand-in for the networking library's error: a refused connection, a non-2xx status or a reply
// that is not a JSON object.
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public String toString() {
        return "ANError: " + getMessage() + (getCause() == null ? "" : " (" + getCause() + ")");
    }
}
