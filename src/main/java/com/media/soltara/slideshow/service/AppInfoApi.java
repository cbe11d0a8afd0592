package com.media.soltara.slideshow.service;

import java.util.List;

import app.media.ApiCall;
import app.media.BodyParam;
import app.media.CreateEndpoint;
import app.media.Epoch;
import app.media.GetEndpoint;
import app.media.PathParam;
import app.media.QueryParam;
import app.media.UpdateEndpoint;
import app.media.UserInfo;

/**
 * Remote API for app-info records; every endpoint is scoped by the key path segment.
 */
public interface AppInfoApi {

    /**
     * Order and limit are passed as filter[order] and filter[limit] query parameters.
     */
    @GetEndpoint("/app-info/{key}")
    ApiCall<List<UserInfo>> listAppInfo(@PathParam("key") String key,
                                        @QueryParam("filter[order]") String order,
                                        @QueryParam("filter[limit]") int limit);

    @GetEndpoint("/app-info/{key}/{id}")
    ApiCall<UserInfo> getAppInfo(@PathParam("key") String key,
                                 @PathParam("id") int id);

    @CreateEndpoint("/app-info/{key}")
    ApiCall<UserInfo> createAppInfo(@PathParam("key") String key,
                                    @BodyParam UserInfo userInfo);

    /**
     * Replaces the record identified by key and id with the body and returns the response as a
     * string.
     */
    @UpdateEndpoint("/app-info/{key}/{id}")
    ApiCall<String> updateAppInfo(@PathParam("key") String key,
                                  @PathParam("id") int id,
                                  @BodyParam UserInfo userInfo);

    @GetEndpoint("/epoch/{key}")
    ApiCall<Epoch> getEpoch(@PathParam("key") String key);

    @GetEndpoint("/app-info/find_user/{key}/{user_id}")
    ApiCall<UserInfo> findUser(@PathParam("key") String key,
                               @PathParam("user_id") String userId);
}
