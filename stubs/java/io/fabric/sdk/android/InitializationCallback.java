// Stand-in for the crash-reporting kit loader's callback type; the loader here needs none.
package io.fabric.sdk.android;

public interface InitializationCallback<T> {
}
