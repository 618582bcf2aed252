/*
 * Base for Robolectric tests: before each test it starts the local NewsServer if there is none,
 * points the app's static REST, icon and image URLs at it, and resets the cached categories,
 * country and locale so one test's state does not reach the next. The helpers give the application
 * context, commit a default preference and run the main looper's pending tasks.
 */
package com.taldafen.nuse.newsfed.mynuseapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.taldafen.nuse.newsfed.newsserver.NewsServer;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Points the app at an in-process news server and clears the app's static state before each test. */
public abstract class NewsServerRule {

    /**
     * Static so one server, on one port, serves every test instance, since JUnit makes a new
     * instance for each test.
     */
    static NewsServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) {
            server = new NewsServer(0);
        }
        RestHelper.mBaseURL = "http://127.0.0.1:" + server.getPort() + "/";
        RestHelper.mIconBase = RestHelper.mBaseURL + "icons/";
        NewsPrefrence.gImageBaseURL = RestHelper.mBaseURL + "images/";
        NewsPrefrence.gAvailableCategory = null;
        NewsPrefrence.gCategoriesAreAvailable = false;
        RestHelper.SetCountry(null);
        RestHelper.SetLocale(null);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void setting(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString(key, value).commit();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
