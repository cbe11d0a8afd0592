/*
 * Checks AppInfoApi's requests and JSON handling against a local MockWebServer. The server's URL
 * is stored in SettingsStore under AppInfoApi.KEY_BASE_URL before AppInfoApi.create is called.
 * Three queued responses answer the find, create and update calls in that order, and each recorded
 * request is checked for its path, method or body.
 */
package com.media.soltara.slideshow.service;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.media.SettingsStore;
import app.media.UserInfo;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** AppInfoApi against a server on this machine, at the base URL that the setting gives. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoApiTest {
    @Test
    public void findsCreatesAndUpdatesUsersAtTheConfiguredServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (MockWebServer server = new MockWebServer()) {
            // MockWebServer serves queued responses in order, one per request, so the order of
            // these lines must match the order of the calls below.
            server.enqueue(new MockResponse().setBody("{\"id\":7,\"user_id\":\"u1\",\"user_name\":\"Ann\",\"user_star\":3}"));
            server.enqueue(new MockResponse().setBody("{\"id\":8,\"user_id\":\"u2\",\"user_name\":\"Bob\"}"));
            server.enqueue(new MockResponse().setBody("updated"));
            // server.url("/") ends in a slash, so the API paths resolve beneath it.
            SettingsStore.putString(context, AppInfoApi.KEY_BASE_URL, server.url("/").toString());
            AppInfoApi api = AppInfoApi.create(context);

            UserInfo found = api.findUser("app-key", "u1").execute().body();
            assertEquals("Ann", found.getUserName());
            assertEquals(3, found.getStar());
            // takeRequest returns requests in arrival order; the key and user id are both path
            // segments.
            assertEquals("/app-info/find_user/app-key/u1", server.takeRequest().getPath());

            UserInfo bob = new UserInfo();
            bob.setUserId("u2");
            bob.setUserName("Bob");
            // The create response omits user_star, and only the id is checked here.
            assertEquals(8, api.createAppInfo("app-key", bob).execute().body().getId());
            RecordedRequest create = server.takeRequest();
            assertEquals("POST", create.getMethod());
            // The user goes up as a JSON body using the snake_case field name.
            assertTrue(create.getBody().readUtf8().contains("\"user_name\":\"Bob\""));

            assertEquals("updated", api.updateAppInfo("app-key", 8, bob).execute().body());
            // The update puts the key and the numeric id in the path and uses PUT.
            assertEquals("PUT /app-info/app-key/8 HTTP/1.1", server.takeRequest().getRequestLine());
        }
    }
}
