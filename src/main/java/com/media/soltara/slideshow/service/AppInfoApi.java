/*
 * Declares a Retrofit HTTP client for app-info records and an epoch value, with each endpoint
 * scoped by a key path segment. create builds a new instance from the base URL stored in settings,
 * and every method returns an unexecuted Call that the caller must execute or enqueue.
 */
package com.media.soltara.slideshow.service;

import android.content.Context;

import java.util.List;

import app.media.Epoch;
import app.media.SettingsStore;
import app.media.UserInfo;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AppInfoApi {

    /** Setting that holds the server's root URL (such as http://host:port/); there is no built-in address. */
    String KEY_BASE_URL = "pref_api_base_url";

    /** Builds the API against the base URL that the setting holds. */
    static AppInfoApi create(Context context) {
        // Retrofit uses the first converter that accepts a type, so scalars comes first and reads
        // the String reply of updateAppInfo as plain text. UserInfo, lists and Epoch fall through
        // to Gson JSON. Paths start with a slash, so they resolve from the host root of the base
        // URL.
        return new Retrofit.Builder()
                .baseUrl(SettingsStore.getString(context, KEY_BASE_URL))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(AppInfoApi.class);
    }

    @GET("/app-info/{key}")
    Call<List<UserInfo>> listAppInfo(@Path("key") String key,
                                        @Query("filter[order]") String order,
                                        @Query("filter[limit]") int limit);

    @GET("/app-info/{key}/{id}")
    Call<UserInfo> getAppInfo(@Path("key") String key,
                                 @Path("id") int id);

    @POST("/app-info/{key}")
    Call<UserInfo> createAppInfo(@Path("key") String key,
                                    @Body UserInfo userInfo);

    @PUT("/app-info/{key}/{id}")
    Call<String> updateAppInfo(@Path("key") String key,
                                  @Path("id") int id,
                                  @Body UserInfo userInfo);

    @GET("/epoch/{key}")
    Call<Epoch> getEpoch(@Path("key") String key);

    @GET("/app-info/find_user/{key}/{user_id}")
    Call<UserInfo> findUser(@Path("key") String key,
                               @Path("user_id") String userId);
}
