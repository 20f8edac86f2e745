// Stand-in for the crash-reporting kit loader's device id helper; the app's kits ask nothing of it.
package io.fabric.sdk.android.services.common;

public class IdManager {
}
