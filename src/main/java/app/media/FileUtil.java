package app.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns what a file picker returns into a file path the player can open.
 */
public class FileUtil {

    /**
     * The file path inside a picker Uri's path: "/document/primary:Music/a.mp3" is Music/a.mp3 on
     * the external storage, "/root/x/a.mp3" is /x/a.mp3. Any other path gives "".
     */
    public static String stripRootPrefix(String uriPath) {
        if (uriPath == null) return "";
        // Any "primary:" document path is resolved against the external storage root.
        int colon = uriPath.indexOf("primary:");
        if (uriPath.startsWith("/document/") && colon >= 0) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + uriPath.substring(colon + "primary:".length());
        }
        if (uriPath.startsWith("/root/")) {
            // Keeps the slash after /root, so the result is an absolute path.
            return uriPath.substring("/root".length());
        }
        return "";
    }

    /**
     * The file behind a content Uri: its "_data" column where the provider gives one and the file
     * can be read, else a copy of its bytes in the app's cache under its display name.
     */
    public static String getFilePathOrCopy(Context context, Uri uri) throws IOException {
        // Name of the cache copy when the provider gives no display name.
        String name = "audio";
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex("_data");
                // A _data path is used only when the app can read that file; otherwise the bytes
                // are copied.
                if (data >= 0 && cursor.getString(data) != null && new File(cursor.getString(data)).canRead()) {
                    return cursor.getString(data);
                }
                int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display >= 0 && cursor.getString(display) != null) name = cursor.getString(display);
            }
        }
        // getName drops any directories in the display name; a later copy with the same name
        // overwrites this one.
        File copy = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            // Returns null when the resolver gives no stream; the copy file has already been
            // created by then.
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) out.write(buffer, 0, len);
        }
        return copy.getPath();
    }
}
