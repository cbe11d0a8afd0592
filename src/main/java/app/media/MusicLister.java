/*
 * Keeps a list of recently used music items as one JSON array string in a private
 * SharedPreferences file. saveRecent overwrites the whole string with at most 20 entries.
 * loadRecent parses it back and keeps only entries whose file still exists on disk. isRecentEmpty
 * checks only the stored string and never looks at the files.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicLister {
    private static final String KEY_DURATION = "duration";
    private static final String KEY_ID = "id";
    private static final String KEY_PATH = "path";
    private static final String KEY_RECENT = "recent_music";
    private static final String KEY_TITLE = "title";
    private static final String PREFS_NAME = "slideshow_music";
    private static final int MAX_RECENT = 20;

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static List<MusicItem> loadRecent(Context context) {
        ArrayList recent = new ArrayList();
        String json = getPrefs(context).getString(KEY_RECENT, null);
        if (json != null) {
            try {
                // Any malformed entry or missing key throws JSONException. Parsing then stops, and
                // the items read before the bad entry are still returned.
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject entry = array.getJSONObject(i);
                    int id = entry.getInt(KEY_ID);
                    String title = entry.getString(KEY_TITLE);
                    String path = entry.getString(KEY_PATH);
                    long duration = entry.getLong(KEY_DURATION);
                    // Entries whose file is gone are dropped from the result but stay in storage
                    // until the next saveRecent.
                    if (new File(path).exists()) {
                        recent.add(new MusicItem(id, title, path, duration));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return recent;
    }

    public static boolean isRecentEmpty(Context context) {
        // Only a missing or zero-length string counts as empty. After saving an empty list, the
        // stored value is "[]", so this returns false while loadRecent returns nothing.
        if (!TextUtils.isEmpty(getPrefs(context).getString(KEY_RECENT, null))) {
            return false;
        }
        return true;
    }

    public static void saveRecent(Context context, List<MusicItem> list) {
        JSONArray array = new JSONArray();
        int i = 0;
        for (MusicItem musicItem : list) {
            try {
                JSONObject entry = new JSONObject();
                entry.put(KEY_ID, musicItem.id);
                entry.put(KEY_TITLE, musicItem.title);
                entry.put(KEY_PATH, musicItem.path);
                entry.put(KEY_DURATION, musicItem.duration);

                array.put(entry);
                // The count rises only after a successful put, so an entry that fails does not use
                // up one of the 20 slots. The loop stops at the 20th stored entry, and later list
                // items are dropped.
                i++;
                if (i >= MAX_RECENT) {
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // apply writes asynchronously, but later reads through the same SharedPreferences already
        // see the new string.
        getPrefs(context).edit().putString(KEY_RECENT, array.toString()).apply();
    }
}
