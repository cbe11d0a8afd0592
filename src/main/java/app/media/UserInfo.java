/*
 * Holds one user's profile, whose annotated fields Gson can read or write under the serialized
 * names. The profile is also stored as a JSON string through SettingsStore. toJson and fromJson
 * use only the id, user id, name, login count and avatar URL keys. Location, star, ad count and
 * last login therefore survive neither saveToStorage nor loadFromStorage.
 */
package app.media;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private static final String KEY_USER_NAME = "user_name";
    @SerializedName("user_name")
    @Expose
    private String userName;
    /**
     * The storage key login_cnt differs from the Gson name user_login_cnt, so storage JSON and
     * Gson JSON use different keys for this count.
     */
    private static final String KEY_LOGIN_COUNT = "login_cnt";
    @SerializedName("avatar_url")
    @Expose
    private String avatarUrl;//头像url
    @SerializedName("id")
    @Expose
    private int id;//服务器端的id
    @SerializedName("user_id")
    @Expose
    private String userId;//用户id
    @SerializedName("user_location")
    @Expose
    private String location;//用户语言
    @SerializedName("user_star")
    @Expose
    private int star;
    @SerializedName("watch_ads_cnt")
    @Expose
    private int watchAdsCount;
    @SerializedName("user_login_cnt")
    @Expose
    private int loginCount;
    @SerializedName("user_last_login")
    @Expose
    private String lastLogin;

    /**
     * A null avatar URL is written as an empty string. JSONObject.put drops a key whose value is
     * null, so a null userId or userName is absent from the output. A JSON error is printed, and
     * whatever was already added is returned.
     */
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_ID, id);
            object.put(KEY_USER_ID, userId);
            object.put(KEY_USER_NAME, userName);
            object.put(KEY_LOGIN_COUNT, loginCount);
            object.put(KEY_AVATAR_URL, (avatarUrl != null) ? avatarUrl.toString() : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public int getStar() {
        return star;
    }

    private static final String KEY_WATCH_AD_COUNT = "watch_ad_cnt";

    public int getId() {
        return id;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLocation() {
        return location;
    }

    public int getWatchAdsCount() {
        return watchAdsCount;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Builds a guest profile with a fixed placeholder user id, the device's default language as
     * location and zero stars; id, avatar URL and ad count keep their field defaults.
     */
    public UserInfo(int loginCount, String lastLogin) {
        this.userId = "userId";
        this.userName = "Guest";
        this.location = Locale.getDefault().getLanguage();
        this.star = 0;
        this.loginCount = loginCount;
        this.lastLogin = lastLogin;
    }

    public UserInfo() {

    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }

    private static final String KEY_USER_ID = "user_id";

    public int getLoginCount() {
        return loginCount;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    private static final String KEY_ID = "id";

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWatchAdsCount(int watchAdsCount) {
        this.watchAdsCount = watchAdsCount;
    }

    private static final String KEY_AVATAR_URL = "avatar_url";

    /**
     * Empty or null stored JSON gives guest values with a login count of 1. Otherwise fromJson
     * fills fields, and any field it does not read keeps its current value.
     */
    public void loadFromStorage(Context mContext) {
        String json = SettingsStore.getUserJson(mContext);
        if (TextUtils.isEmpty(json)) {
            userId = "userId";
            userName = "Guest";
            location = Locale.getDefault().getLanguage();
            loginCount = 1;
        } else {
            fromJson(json);
        }
    }

    public void setStar(int star) {
        this.star = star;
    }

    /**
     * Replaces the stored JSON with toJson output, so only its five keys reach the next
     * loadFromStorage.
     */
    public void saveToStorage(Context mContext) {
        SettingsStore.saveUserJson(mContext, toJson());
    }

    /**
     * getInt and getString throw on a missing key. The first failure is caught and printed,
     * leaving earlier fields overwritten and later ones unchanged. For example, JSON lacking
     * avatar_url still sets id, userId, userName and loginCount.
     */
    public void fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            id = object.getInt(KEY_ID);
            userId = object.getString(KEY_USER_ID);
            userName = object.getString(KEY_USER_NAME);
            loginCount = object.getInt(KEY_LOGIN_COUNT);
            avatarUrl = object.getString(KEY_AVATAR_URL);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
