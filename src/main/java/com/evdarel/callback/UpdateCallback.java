package com.evdarel.callback;

public interface UpdateCallback {
    /**
     * Receives true when the store lists a newer version than the installed one, false otherwise.
     */
    void onUpdateChecked(boolean isUpdateAvailable);
}
