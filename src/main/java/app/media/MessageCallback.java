/*
 * Receives a user message either as literal text or as a string resource id.
 */
package app.media;

import androidx.annotation.StringRes;

public interface MessageCallback {
    void onMessage(String msg);

    void onErrorRes(@StringRes int msgRes);
}
