/*
 * Persists the app's settings, user profile and counters through static accessors over one private
 * SharedPreferences file, so no instance or setup is needed and each call fetches the file by name
 * through getPrefs. Named getters pair with setters on fixed keys and supply their own defaults,
 * while the generic key methods read and write arbitrary keys in the same file. Every write opens
 * its own editor and uses apply, so later reads in the same process see the new value at once
 * while the disk write happens in the background.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {

    /**
     * The named keys and the generic key methods all share this file, so a key passed to setInt or
     * saveString can overwrite a named setting.
     */
    private static final String PREFS_NAME = "slideshow";

    /**
     * Writes the key that getVideoBitrate reads, which falls back to 50 while unset.
     */
    public static void setVideoBitrate(Context context, int value) {
        getPrefs(context).edit().putInt("pref_video_bitrate_new1", value).apply();
    }

    /**
     * Defaults to 1 until setSortByImage stores a value; this key is separate from pref_sort_by
     * and pref_sort_order, which keep their own values.
     */
    public static int getSortByImage(Context context) {
        return getPrefs(context).getInt("pref_sort_by_image", 1);
    }

    public static int getEncoderType(Context context) {
        return getPrefs(context).getInt("pref_video_encoder_type", 1);
    }

    /**
     * Reads 0 when unset, whereas getLaunchCount reads 1, so these two counters start one apart.
     */
    public static int getUserLoginCount(Context context) {
        return getPrefs(context).getInt("pref_user_login_count", 0);
    }

    public static int getVideoBitrate(Context context) {
        return getPrefs(context).getInt("pref_video_bitrate_new1", 50);
    }

    /**
     * Performs the same write as putString; both accept any key, so a named String setting such as
     * pref_output_path or pref_user_profile can be replaced through either.
     */
    public static void saveString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    /**
     * Called again by every accessor instead of being cached in a field; MODE_PRIVATE restricts
     * the file to this app.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when saveUserJson has never stored a profile, so callers must check before use.
     */
    public static String getUserJson(Context context) {
        return getPrefs(context).getString("pref_user_profile", null);
    }

    /**
     * The new_feature flags all default to true, so each reads as new until its setter writes
     * false.
     */
    public static boolean isNewFeatureText(Context context) {
        return getPrefs(context).getBoolean("new_feature_text", true);
    }

    public static void setFrameRate(Context context, int value) {
        getPrefs(context).edit().putInt("pref_video_frame_rate", value).apply();
    }

    public static void setSortByImage(Context context, int value) {
        getPrefs(context).edit().putInt("pref_sort_by_image", value).apply();
    }

    public static int loadSortDirection(Context context) {
        // Photo list order: 0 ascending, 1 descending.
        return getPrefs(context).getInt("pref_sort_direction_image", 1);
    }

    public static void saveSortDirection(Context context, int value) {
        getPrefs(context).edit().putInt("pref_sort_direction_image", value).apply();
    }

    public static int getSortOrder(Context context) {
        return getPrefs(context).getInt("pref_sort_order", 1);
    }

    public static void setOutputPath(Context context, String path) {
        getPrefs(context).edit().putString("pref_output_path", path).apply();
    }

    /**
     * pref_audio_bitrate and pref_audio_quality are separate keys that both default to 128.
     */
    public static int getAudioBitrate(Context context) {
        return getPrefs(context).getInt("pref_audio_bitrate", 128);
    }

    public static int getAudioQuality(Context context) {
        return getPrefs(context).getInt("pref_audio_quality", 128);
    }

    public static boolean isNewFeatureSticker(Context context) {
        return getPrefs(context).getBoolean("new_feature_sticker", true);
    }

    public static boolean isRewardedDaily(Context context) {
        return getPrefs(context).getBoolean("pref_rewarded_daily", false);
    }

    public static void setTransitionDuration(Context context, int value) {
        getPrefs(context).edit().putInt("pref_transition_duration", value).apply();
    }

    /**
     * Reads 30 until setFrameRate writes a value; getTransitionDuration likewise falls back to 3.
     */
    public static int getFrameRate(Context context) {
        return getPrefs(context).getInt("pref_video_frame_rate", 30);
    }

    public static void saveUserJson(Context context, String profile) {
        getPrefs(context).edit().putString("pref_user_profile", profile).apply();
    }

    public static boolean isNewFeatureVideoFrame(Context context) {
        return getPrefs(context).getBoolean("new_feature_video_frame", true);
    }

    public static int getTransitionDuration(Context context) {
        return getPrefs(context).getInt("pref_transition_duration", 3);
    }

    public static void setUserId(Context context, int value) {
        getPrefs(context).edit().putInt("pref_user_id", value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setSortOrder(Context context, int value) {
        getPrefs(context).edit().putInt("pref_sort_order", value).apply();
    }

    public static void setEncoderType(Context context, int value) {
        getPrefs(context).edit().putInt("pref_video_encoder_type", value).apply();
    }

    public static int getUserId(Context context) {
        return getPrefs(context).getInt("pref_user_id", 0);
    }

    /**
     * The fallback from MediaUtils.getVideoDirPath() is computed on every call, even when
     * pref_output_path is set, because Java evaluates arguments before getString runs; a stored
     * path always takes precedence.
     */
    public static String getExportDir(Context context) {
        return getPrefs(context).getString("pref_output_path", MediaUtils.getVideoDirPath());
    }

    public static void setUserLoginCount(Context context, int value) {
        getPrefs(context).edit().putInt("pref_user_login_count", value).apply();
    }

    public static void setSortBy(Context context, int value) {
        getPrefs(context).edit().putInt("pref_sort_by", value).apply();
    }

    public static void setAudioBitrate(Context context, int value) {
        getPrefs(context).edit().putInt("pref_audio_bitrate", value).apply();
    }

    public static int getSortBy(Context context) {
        return getPrefs(context).getInt("pref_sort_by", 1);
    }

    public static void setLaunchCount(Context context, int value) {
        getPrefs(context).edit().putInt("pref_open_app_count", value).apply();
    }

    /**
     * Storing an int under a key that a named getter reads as another type, such as a new_feature
     * flag, makes that getter throw ClassCastException, since SharedPreferences does not convert
     * between types.
     */
    public static void setInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static void setRewardedDaily(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("pref_rewarded_daily", value).apply();
    }

    /**
     * All five premium keys go into one editor and one apply, so they change together rather than
     * one at a time; passing false clears every one of them the same way.
     */
    public static void setPremiumFlags(Context context, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("pref_premium", value);
        editor.putBoolean("pref_remove_ads", value);
        editor.putBoolean("pref_remove_watermark", value);
        editor.putBoolean("pref_unlock_all_transition", value);
        editor.putBoolean("pref_unlock_video_resolution", value);
        editor.apply();
    }

    public static String getStringOrEmpty(Context context, String key) {
        // A missing key reads as an empty string here, while getString returns null.
        return getPrefs(context).getString(key, "");
    }

    /**
     * Defaults to 720 until setLastSelectedResolution writes a value.
     */
    public static int getLastSelectedResolution(Context context) {
        return getPrefs(context).getInt("last_selected_resolution", 720);
    }

    public static void setLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void setNewFeatureVideoFrame(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("new_feature_video_frame", value).apply();
    }

    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, null);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    /**
     * Returns 0 when no login time was stored, which a caller cannot tell apart from a stored 0.
     */
    public static long getLastLoginTime(Context context) {
        return getPrefs(context).getLong("pref_last_login_time", 0);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static void setLastSelectedResolution(Context context, int value) {
        getPrefs(context).edit().putInt("last_selected_resolution", value).apply();
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static void setNewFeatureText(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("new_feature_text", value).apply();
    }

    public static void setLastLoginTime(Context context, long value) {
        getPrefs(context).edit().putLong("pref_last_login_time", value).apply();
    }

    public static void setNewFeatureSticker(Context context, boolean value) {
        getPrefs(context).edit().putBoolean("new_feature_sticker", value).apply();
    }

    /**
     * Starts at 1 rather than 0 when unset; setLaunchCount writes the same pref_open_app_count
     * key.
     */
    public static int getLaunchCount(Context context) {
        return getPrefs(context).getInt("pref_open_app_count", 1);
    }
}
