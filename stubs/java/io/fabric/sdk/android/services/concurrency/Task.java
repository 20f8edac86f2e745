// Stand-in for the crash-reporting kit loader's task type that a kit's set-up may wait on.
package io.fabric.sdk.android.services.concurrency;

public interface Task {
}
