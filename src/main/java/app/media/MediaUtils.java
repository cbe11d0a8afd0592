/*
 * Gathers the static media helpers the app calls. Its main jobs are these: query MediaStore for
 * audio files, images and image folders; register, rename and delete exported videos and images
 * there; build paths under the external storage root; format sizes and times; and check
 * permissions, connectivity, a running export service and unlock flags. The listing methods turn
 * cursor rows into model objects, skipping rows whose file is missing or whose extension is
 * filtered out. listAudioFiles falls back on getVideoDuration when the stored duration looks too
 * short. Both update methods fall back on the matching insert method when no row has the old path.
 * clearTempVideos reads the same timeline singleton that clearCaches clears.
 */
package app.media;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.LongSparseArray;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.media.soltara.slideshow.MusicPlaylist;
import com.media.soltara.slideshow.service.ExportSlideshowService;
import com.mivitro.core.MediaItemRegistry;
import com.mivitro.core.TimelineItem;
import com.mivitro.core.TransitionTimeline;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds no instance state; apart from the two online-check fields, each method works only from its
 * arguments, system services and the singletons it names.
 */
public class MediaUtils {

    /**
     * 오디오파일 목록
     */
    public static List<MusicItem> listAudioFiles(Context context)
    {
        // Rows come back newest first because of the date_added DESC sort order, and the list
        // keeps that order.
        ArrayList<MusicItem> musicItems = new ArrayList();
        String[] projection = new String[6];
        projection[0] = "_id";
        projection[1] = "title";
        projection[2] = "artist";
        projection[3] = "_data";
        projection[4] = "album_id";
        projection[5] = "duration";
        // A null cursor, which the resolver may return on failure, yields an empty list rather
        // than an exception.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added DESC");
        if (cursor != null)
        {
            if (cursor.moveToFirst()) {
                do
                {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String artist = cursor.getString(cursor.getColumnIndex("artist"));
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
                    long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                    // Keeps a row only when its path is non-empty, exists on disk and does not end
                    // in .amr, .ape or .ac3; the suffix test is case-sensitive, so "x.AMR" still
                    // passes.
                    if ((!TextUtils.isEmpty(path)) && (new File(path).exists()) && (!path.endsWith(".amr")) &&
                            (!path.endsWith(".ape")) && (!path.endsWith(".ac3"))) {
                        if (TextUtils.isEmpty(title)) {
                            title = "Unknown";
                        }
                        if (TextUtils.isEmpty(artist)) {
                            artist = "Unknown";
                        }
                        // A stored duration of 1000 ms or less is treated as unreliable and read
                        // again from the file; getVideoDuration returns -1 when that fails.
                        if (duration <= 1000L) {
                            duration = getVideoDuration(path);
                        }
                        // Worked case: a stored 0 that re-reads as 180000 is kept, while one that
                        // re-reads as -1 or 800 is dropped.
                        if (duration > 1000L) {
                            musicItems.add(new MusicItem(id, title, path, artist, duration, albumId));
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return musicItems;
    }


    /**
     * 사진이미지 목록
     */
    public static List<ImageItem> listImages(Context context) {
        ArrayList<ImageItem> images = new ArrayList();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[5];
        projection[0] = "_id";
        projection[1] = "_data";
        projection[2] = "bucket_display_name";
        projection[3] = "bucket_id";
        projection[4] = "date_added";
        Cursor cursor = context.getContentResolver().query(uri,
                projection, null, null, "date_added DESC");
        if (cursor != null) {
            // Column indexes are resolved once before the loop instead of on every row, as
            // listAudioFiles does.
            int idIndex = cursor.getColumnIndex("_id");
            int pathIndex = cursor.getColumnIndex("_data");

            int dateIndex = cursor.getColumnIndex("date_added");
            int bucketIdIndex = cursor.getColumnIndex("bucket_id");

            // moveToNext from the initial before-first position visits every row, including the
            // first.
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                String path = cursor.getString(pathIndex);
                long dateAdded = cursor.getLong(dateIndex);
                long bucketId = cursor.getLong(bucketIdIndex);
                // A date with fewer than 13 digits is taken as seconds and scaled to milliseconds,
                // so 1234567890 becomes 1234567890000, while a 13-digit value is kept as is.
                if (String.valueOf(dateAdded).length() < 13)
                    dateAdded *= 1000L;
                if (!path.endsWith(".gif") && !path.endsWith(".mp4") &&
                        !path.endsWith(".webm") && !path.endsWith(".mkv") &&
                        !path.endsWith(".avi") && !path.endsWith(".flv") && !path.endsWith(".wmv")) {
                    // The id is read again as an int because ImageItem takes an int id.
                    ImageItem imageItem = new ImageItem(cursor.getInt(idIndex), path);
                    imageItem.dateMillis = dateAdded;
                    imageItem.folderId = bucketId;
                    // The item is built before the existence check, and items whose file is gone
                    // are simply not added.
                    if (new File(path).exists())
                        images.add(imageItem);
                }
            }
            cursor.close();
        }
        return images;
    }


    /**
     * 이미지폴더목록
     */
    public static List<Folder> listImageFolders(Context context) {
        ArrayList<Folder> folders = new ArrayList();
        // Groups images by bucket id; the first qualifying row of a bucket creates its Folder, and
        // later rows only append images.
        LongSparseArray<Folder> foldersByBucket = new LongSparseArray<>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[6];
        projection[0] = "_id";
        projection[1] = "_data";
        projection[2] = "bucket_display_name";
        projection[3] = "bucket_id";
        projection[4] = "date_added";
        projection[5] = "mime_type";
        Cursor cursor = context.getContentResolver().query(uri,
                projection, null, null, "_id DESC");
        if (cursor != null) {
            int index_id = cursor.getColumnIndex("_id");
            int index_path = cursor.getColumnIndex("_data");
            int index_bucketid = cursor.getColumnIndex("bucket_id");
            int index_bucketname = cursor.getColumnIndex("bucket_display_name");
            int index_date = cursor.getColumnIndex("date_added");
            int index_mimetype = cursor.getColumnIndex("mime_type");
            while (cursor.moveToNext()) {
                long bucketId = cursor.getLong(index_bucketid);
                String path = cursor.getString(index_path);
                cursor.getString(index_mimetype);
                if (!path.endsWith(".gif") && !path.endsWith(".mp4") &&
                        !path.endsWith(".webm") && !path.endsWith(".mkv") &&
                        !path.endsWith(".avi") && !path.endsWith(".flv") && !path.endsWith(".wmv")) {
                    // A folder is created only at a row whose file exists, so a bucket whose
                    // newest rows point at missing files gets its folder from a later row.
                    if (foldersByBucket.get(bucketId) == null && new File(path).exists()) {
                        String bucketName = cursor.getString(index_bucketname);
                        // MediaStore can report no bucket name, for instance for files at the
                        // storage root, so a fixed label stands in.
                        if (bucketName == null) bucketName = "Internal storage";
                        long dateAdded = cursor.getLong(index_date);
                        // The folder path is the image path cut at its last slash, so
                        // "/a/DCIM/p.jpg" gives "/a/DCIM".
                        Folder folder = new Folder(bucketId, bucketName, path.substring(0, path.lastIndexOf("/")));
                        // Same seconds-to-milliseconds rule as listImages, applied to the folder's
                        // date.
                        if (String.valueOf(dateAdded).length() < 13) {
                            folder.dateAdded = dateAdded * 1000L;
                        } else {
                            folder.dateAdded = dateAdded;
                        }
                        foldersByBucket.put(bucketId, folder);
                    }
                    long imageDateAdded = cursor.getLong(index_date);
                    ImageItem imageItem = new ImageItem(cursor.getInt(index_id), path);
                    imageItem.folderId = bucketId;
                    if (String.valueOf(imageDateAdded).length() < 13) {
                        imageItem.dateMillis = imageDateAdded * 1000L;
                    } else {
                        imageItem.dateMillis = imageDateAdded;
                    }
                    // The lookup cannot return null here, because an existing file either created
                    // this bucket's folder just above or found one already made.
                    if (new File(path).exists())
                        foldersByBucket.get(bucketId).images.add(imageItem);
                }
            }
            cursor.close();
        }
        // The folders are copied out of the sparse array, whose order is by bucket id, and then
        // reordered by the folder comparator.
        for (int i = 0; i < foldersByBucket.size(); i++)
            folders.add(foldersByBucket.valueAt(i));
        Collections.sort(folders, new Folder.MediaFolderComparator());
        return folders;
    }

    public static boolean copyRawResource(Context context, int resId, String dirPath, String fileName) {
        File dir = new File(dirPath);
        // Creates any missing parent directories before the output file is opened.
        if (!dir.exists()) dir.mkdirs();

        File file = new File(dirPath, fileName);
        // An existing file counts as success, so its contents are never compared with or refreshed
        // from the resource.
        if (file.exists()) return true;

        try {
            InputStream inputStream = context.getResources().openRawResource(resId);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; data is copied in 1 KB
            // chunks.
            while ((len = inputStream.read(buf)) > 0) {
                fileOutputStream.write(buf, 0, len);
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String generateVideoTitle() {
        // Locale.US keeps the digits ASCII whatever the device locale is; the title has one-second
        // resolution, so two calls in the same second give the same name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
        return String.format("Video_%s", simpleDateFormat.format(new Date()));
    }

    /**
     * @param useSi       Using the International System of Units (SI) metric prefix
     *                    or the ISO/IEC 80000 standard
     * @return the formatted data size.
     */
    public static String formatFileSize(long sizeInBytes, boolean useSi) {
        // Worked case: 1536 bytes with useSi false gives unit 1024, exp 1 and prefix "Ki", and
        // prints "1.5 KiB"; with useSi true it prints "1.5 kB"; any value below the unit prints as
        // plain "N B".
        int unit = useSi ? 1000 : 1024;
        if (sizeInBytes < unit) {
            return sizeInBytes + " B";
        }
        double kExp = Math.log(sizeInBytes) / Math.log(unit);
        int exp = (int) kExp;
        // exp is at least 1 here because sizeInBytes is at least unit; even Long.MAX_VALUE stays
        // within the six prefixes, so charAt never overruns.
        String pre = (useSi ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (useSi ? "" : "i");
        // String.format uses the default locale, so the decimal separator can be a comma.
        return String.format("%.1f %sB", sizeInBytes / Math.pow(unit, exp), pre);
    }

    /**
     * Each path getter only concatenates the external storage root and a directory name; none of
     * them creates the directory.
     */
    public static String getAppDataDirPath() {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        return rootPath + File.separator + StorageDirNames.APP_DATA_DIR;
    }

    public static String getCacheDirPath() {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        return rootPath + File.separator + StorageDirNames.CACHE_DIR;
    }

    public static String getVideoDirPath() {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Uses a fixed literal directory name rather than a StorageDirNames constant.
        return rootPath + File.separator + "LoveVideoMaker";
    }

    public static String getBackgroundDirPath() {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        return rootPath + File.separator + StorageDirNames.BACKGROUND_DIR;
    }

    public static String getFrameDirPath() {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        return rootPath + File.separator + StorageDirNames.FRAME_DIR;
    }

    public static String getTempDirPath() {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        return rootPath + File.separator + StorageDirNames.TEMP_DIR;
    }

    public static String getMusicDirPath() {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        return rootPath + File.separator + StorageDirNames.MUSIC_DIR;
    }

    public static String getDownloadPath() {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        return rootPath + File.separator + "Download";
    }

    /**
     * Finds the row by the old path. If the cursor is null or empty, it inserts a fresh row for
     * the video; otherwise it rewrites title and _data on the matching rows.
     */
    public static void updateVideoInMediaStore(Context context, Video video, String oldFullPath) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[]{
                oldFullPath}, null);
        if (cursor == null) {
            insertVideoToMediaStore(context, video);
        } else if (!cursor.moveToFirst()) {
            insertVideoToMediaStore(context, video);
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("title", video.title);
            contentValues.put("_data", video.path);
            try {
                // A failed update is logged and swallowed, so callers get no signal that the
                // rename was not recorded.
                contentResolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues, "_data = ?", new String[]{
                        oldFullPath});
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            cursor.close();
        }
    }

    public static boolean isExportServiceRunning(Context context) {
        // "activity" is the value of Context.ACTIVITY_SERVICE. Integer.MAX_VALUE asks for every
        // running service, and a match is by the export service's fully qualified class name.
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        for (ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (ExportSlideshowService.class.getName().equals(runningServiceInfo.service.getClassName()))
                return true;
        }
        return false;
    }

    public static String formatDate(String date, String pattern) {
        // date must be epoch milliseconds as a decimal string; Long.parseLong throws
        // NumberFormatException for null or non-numeric text.
        return DateFormat.format(pattern, Long.parseLong(date)).toString();
    }

    public static String formatTimeWithMillis(long millis) {
        // Hours are dropped: 3725430 ms is 3725 s, which gives minutes 2, seconds 5 and tenths
        // (372543 % 100) / 10 = 4, printed as "02:05.4".
        long minutes = millis / 1000L % 3600L / 60L;
        long seconds = millis / 1000L % 60L;
        return String.format("%02d:%02d.%d", new Object[]{Long.valueOf(minutes), Long.valueOf(seconds), Long.valueOf(millis / 10L % 100L / 10L)});
    }

    public static void clearCaches() {
        // Empties the shared timeline, playlist and media registry singletons, so everything using
        // them sees empty state afterwards.
        TransitionTimeline.getInstance().clear();
        MusicPlaylist.getInstance().clearTracks();
        MediaItemRegistry.getInstance().clear();
    }

    public static void insertVideoToMediaStore(Context context, Video video) {
        // File.length returns 0 for a missing file, so the size column is only meaningful once the
        // export has been written.
        long length = new File(video.path).length();
        ContentValues contentValues = new ContentValues();
        contentValues.put("_data", video.path);
        contentValues.put("title", video.title);
        contentValues.put("_size", Long.valueOf(length));
        contentValues.put("mime_type", "video/*");
        contentValues.put("duration", Long.valueOf(video.duration));
        // date_added is stored in milliseconds, a 13-digit value, which the listing code's
        // digit-count rule keeps unscaled.
        contentValues.put("date_added", "" + System.currentTimeMillis());
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
        // The scan broadcast asks the media scanner to index the file, filling in metadata that
        // was not put into the row.
        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(video.path))));
    }

    public static void deleteFromMediaStore(Context context, String fullPath) {
        // Deletes through the Files table, so a row of any media type whose path matches exactly
        // is removed.
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{fullPath});
    }

    /**
     * Runs exactly the same delete as deleteFromMediaStore.
     */
    public static void deleteFileFromMediaStore(Context context, String fullPath) {
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{fullPath});
    }

    /**
     * Writes the bitmap as a JPEG of quality 100; false when the file cannot be written.
     */
    public static boolean saveBitmapToFile(File file, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress returns false when the bitmap cannot be encoded; try-with-resources closes
            // the stream on every path.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same steps as insertVideoToMediaStore but against the images table, with no size or duration
     * columns.
     */
    public static void insertImageToMediaStore(Context context, ImageInfo photo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_data", photo.path);
        contentValues.put("title", photo.title);
        contentValues.put("mime_type", "image/*");
        contentValues.put("date_added", "" + System.currentTimeMillis());
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(photo.path))));
    }

    /**
     * Mirrors updateVideoInMediaStore against the images table, falling back on
     * insertImageToMediaStore when no row has the old path.
     */
    public static void updateImageInMediaStore(Context context, ImageInfo photo, String oldFullPath) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[]{
                oldFullPath}, null);
        if (cursor == null) {
            insertImageToMediaStore(context, photo);
        } else if (!cursor.moveToFirst()) {
            insertImageToMediaStore(context, photo);
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("title", photo.title);
            contentValues.put("_data", photo.path);
            try {
                contentResolver.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues, "_data = ?", new String[]{
                        oldFullPath});
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            cursor.close();
        }
    }

    @SuppressLint({"DefaultLocale"})
    public static String formatDuration(long millis) {
        // Hours are dropped and minutes wrap at 60: 65000 ms gives "01:05", and 3665000 ms also
        // gives "01:05".
        long minutes = millis / 1000L % 3600L / 60L;
        long seconds = millis / 1000L % 60L;
        return String.format("%02d:%02d", new Object[]{Long.valueOf(minutes), Long.valueOf(seconds)});
    }

    @SuppressLint({"DefaultLocale"})
    public static String formatTimeShort(long millis) {
        // Same arithmetic as formatDuration, but "%d" leaves minutes unpadded, so 65000 ms gives
        // "1:05".
        long minutes = millis / 1000L % 3600L / 60L;
        long seconds = millis / 1000L % 60L;
        return String.format("%d:%02d", new Object[]{Long.valueOf(minutes), Long.valueOf(seconds)});
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        boolean result = true;
        // Stops at the first permission not granted; with no permissions passed, the loop never
        // runs and the result is true.
        for (int i = 0; result && i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Address that isOnline connects to. It is a setting, so that a run can point the check at
     * another host.
     */
    public static String onlineCheckHost = "8.8.8.8";
    /**
     * Port paired with onlineCheckHost; isOnline reads both on every call, so a change takes
     * effect on the next check.
     */
    public static int onlineCheckPort = 53;

    public static boolean isOnline() {
        try {
            // A blocking TCP connect that waits up to 10000 ms, so it belongs off the main thread,
            // where Android rejects network calls.
            Socket sock = new Socket();
            // Google public DNS
            SocketAddress socketAddress = new InetSocketAddress(onlineCheckHost, onlineCheckPort);
            sock.connect(socketAddress, 10000);
            sock.close();
            return true;
        } catch (IOException e) {
            return false;
        } catch (OutOfMemoryError e2) {
            return false;
        }
    }

    public static boolean isProUnlocked(Context context) {
        // Pro status needs all four purchase flags, and each one defaults to false when unset.
        boolean unlockAds = SettingsStore.getBoolean(context, "pref_remove_ads", false);
        boolean unlockWatermark = SettingsStore.getBoolean(context, "pref_remove_watermark", false);
        boolean unlockTransition = SettingsStore.getBoolean(context, "pref_unlock_all_transition", false);
        boolean unlockResolution = SettingsStore.getBoolean(context, "pref_unlock_video_resolution", false);
        return unlockAds && unlockWatermark && unlockTransition && unlockResolution;
    }

    public static boolean isTransitionUnlocked(Context context) {
        // Transitions unlock through either the purchase flag or the star-earned flag.
        return SettingsStore.getBoolean(context, "pref_unlock_all_transition", false)
                || SettingsStore.getBoolean(context, "pref_unlock_transition_by_star", false);
    }

    public static boolean isResolutionUnlocked(Context context) {
        // Same either-or rule as isTransitionUnlocked, applied to resolution.
        return SettingsStore.getBoolean(context, "pref_unlock_video_resolution", false)
                || SettingsStore.getBoolean(context, "pref_unlock_resolution_by_star", false);
    }

    public static int getVideoDuration(String videoPath) {
        // Stays -1 when the source cannot be opened or has no duration; Integer.valueOf(null)
        // throws NumberFormatException, which the inner catch swallows.
        int duration = -1;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        // release()가 검사 예외를 선언할 수 있으므로 그대로 다시 던진다.
        try {
            try {
                mediaMetadataRetriever.setDataSource(videoPath);
                duration = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mediaMetadataRetriever.release();
            }
        } catch (Throwable throwable) {
            // Throwables from release, which the inner catch does not see, are rethrown unchanged
            // via sneakyThrow instead of being wrapped.
            throw sneakyThrow(throwable);
        }
        return duration;
    }

    public static void setTint(ImageView imageView, int color) {
        // SRC_IN keeps the image's alpha shape and replaces its colour with the given colour.
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void clearTempVideos() {
        // Only timeline files stored under the app data directory are deleted; items pointing
        // elsewhere, such as user media, are left alone.
        String dirPath = getAppDataDirPath();
        // Reads the timeline singleton that clearCaches empties, so it acts only on items still
        // present when it runs.
        List<TimelineItem> items = TransitionTimeline.getInstance().getItems();
        for (TimelineItem item : items) {
            if (item.path.startsWith(dirPath)) {
                File file = new File(item.path);
                if (file.exists())
                    file.delete();
            }
        }
    }

    /**
     * At the call site T is inferred as RuntimeException, so checked throwables pass the compiler
     * unwrapped; the cast is erased at runtime, and the return type only lets callers write "throw
     * sneakyThrow(...)".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
