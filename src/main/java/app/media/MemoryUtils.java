package app.media;

import android.os.Environment;
import android.os.StatFs;

/**
 * Space left on the external storage, where videos, music and backgrounds are written.
 */
public class MemoryUtils {

    /**
     * Free bytes, including blocks reserved for the system.
     */
    public static long getFreeMemory() {
        // A new StatFs is made on each call, so the figure is read from the storage at that
        // moment.
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getFreeBytes();
    }

    /**
     * Bytes this app can still write.
     */
    public static long getAvailableMemory() {
        // At most getFreeMemory, since blocks reserved for the system are left out.
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }
}
