/*
 * Stands in for the platform media store by serving the "media" authority from two static tables,
 * one of images and one of audio. install empties both tables and registers the provider, so it
 * must run before any add call, or the rows just added are lost. addImage writes a real JPEG to
 * disk and records a row. addAudio records a row for a file the caller supplies. query picks a
 * table by URI, copies it, optionally sorts it descending by one column, and returns only the
 * projected columns.
 */
package com.media.soltara.slideshow.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Host side of the tests: Robolectric has no MediaStore, so this provider answers the "media"
 * authority with the images (and audio files) a test made, with the columns asked for, sorted by
 * "column DESC".
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Static so that the helpers, called without an instance, and the provider instance
     * Robolectric creates share the same rows; each row's values line up with COLUMNS by index.
     */
    private static final List<Object[]> rows = new ArrayList<>();
    private static final String[] COLUMNS = {"_id", "_data", "bucket_display_name", "bucket_id", "date_added", "mime_type"};
    /**
     * Rows line up with AUDIO_COLUMNS by index, in the order addAudio added them.
     */
    private static final List<Object[]> audioRows = new ArrayList<>();
    private static final String[] AUDIO_COLUMNS = {"_id", "title", "artist", "_data", "album_id", "duration", "date_added"};

    /**
     * Registers the provider with no images.
     */
    public static void install() {
        // The static lists outlive a single install, so they are emptied here; otherwise rows from
        // an earlier host would still be returned.
        rows.clear();
        audioRows.clear();
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    /**
     * Writes a small JPEG in folder and lists it with its day (date_added in seconds).
     */
    public static String addImage(File folder, String name, long bucketId, long dateAddedSeconds) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The red channel changes with each image so the images differ; it is rows.size()*40 mod
        // 256, e.g. the third image (two rows already) gets red 80.
        bitmap.eraseColor(Color.rgb(rows.size() * 40 % 256, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // _id is the 1-based position in the list, bucket_display_name is the folder's own name
        // and date_added is stored in seconds.
        rows.add(new Object[]{rows.size() + 1, file.getPath(), folder.getName(), bucketId, dateAddedSeconds, "image/jpeg"});
        return file.getPath();
    }

    /**
     * Lists an audio file of the device, added at dateAddedSeconds.
     */
    public static void addAudio(String path, String title, long durationMs, long dateAddedSeconds) {
        // Artist is always "Artist" and album_id is always 1; _id is 1-based like the image rows.
        audioRows.add(new Object[]{audioRows.size() + 1, title, "Artist", path, 1, durationMs, dateAddedSeconds});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any URI whose path has no "/audio/" segment is answered from the image table.
        boolean audio = uri.getPath().contains("/audio/");
        String[] columns = audio ? AUDIO_COLUMNS : COLUMNS;
        List<Object[]> sorted = new ArrayList<>(audio ? audioRows : rows);
        // Only an order ending in " DESC" is honoured; any other sort order, or none, returns rows
        // in the order they were added.
        if (sortOrder != null && sortOrder.endsWith(" DESC")) {
            // Removes the five characters of " DESC", so "date_added DESC" sorts on "date_added";
            // an unknown column throws from indexOf, and a non-numeric one fails the Number cast.
            int column = indexOf(columns, sortOrder.substring(0, sortOrder.length() - 5));
            // List.sort is stable, so rows with equal keys keep their insertion order.
            sorted.sort(Comparator.comparingLong((Object[] row) -> ((Number) row[column]).longValue()).reversed());
        }
        // The projection must be non-null and name only known columns; each output row holds
        // values in projection order, taken from the full row by column name.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : sorted) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row[indexOf(columns, projection[i])];
            cursor.addRow(values);
        }
        return cursor;
    }

    private static int indexOf(String[] columns, String column) {
        for (int i = 0; i < columns.length; i++) if (columns[i].equals(column)) return i;
        // A query for a column the table lacks fails loudly instead of returning an empty value.
        throw new IllegalArgumentException("No column " + column);
    }

    @Override
    public boolean onCreate() {
        // Returning true tells the framework the provider loaded; there is nothing to set up,
        // since the data lives in the static lists.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
