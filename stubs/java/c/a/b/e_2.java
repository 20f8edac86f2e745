// Stand-in for the networking library's request priority (only the value the app uses).
package c.a.b;

public enum e_2 {
    HIGH
}
