package media;

import android.content.Context;

import java.io.File;

/**
 * Named subfolders of the app's cache folder.
 */
public class CacheDirs {

    /**
     * The folder name under the app's cache folder, made if it is missing.
     */
    public static File getSubDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        // An existing folder is returned as it is; mkdirs also makes any missing parent folders.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
