package com.evdarel.callback;

public interface UpdateCallback {
    /**
     * Receives true when the change succeeded, false otherwise.
     */
    void onChanged(boolean success);
}
