/*
 * Builds a shareable Uri for a File, choosing the kind of Uri by Android version.
 */
package app.media;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUriHelper {
    public static Uri getUriForFile(Context context, File file) {
        Uri uri;
        // From API 24 a FileProvider content Uri is used, and its authority must match a declared
        // provider or getUriForFile throws IllegalArgumentException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.videoeffect.slideshow.videomaker.love.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }
}
