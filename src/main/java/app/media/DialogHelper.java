package app.media;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Builds the app's dialogs.
 */
public class DialogHelper {
    /**
     * A spinning, non-cancelable dialog with the message; the caller shows and dismisses it.
     */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Back presses and outside taps cannot close it; only dismiss() does.
        dialog.setCancelable(false);
        return dialog;
    }
}
