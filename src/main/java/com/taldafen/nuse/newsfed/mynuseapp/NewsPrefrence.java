/*
 * Reads the settings screen's default preferences and the private "nusepref" store. The country
 * and language come from one "lang_country_setting" value of the form COUNTRY(language), which
 * find_Country and find_locale split. GetToken creates the user id on first use and keeps it, so
 * the notification and follow calls, and any server records kept under that id, all refer to the
 * same user. getFollowedArticles returns the followed keywords from "nusepref" as a list.
 */
package com.taldafen.nuse.newsfed.mynuseapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Reads the user's settings (the default preferences that SettingsActivity edits) and the user id
 * kept in the "nusepref" preferences.
 */
public class NewsPrefrence {

    public static newscategories gAvailableCategory;
    public static boolean gCategoriesAreAvailable = false;
    // Topic logos are gImageBaseURL + the topic lowercased without spaces + ".png".
    public static String gImageBaseURL = RestHelper.mBaseURL + "images/";

    public int getTheme(Context context) {
        // Any stored value other than "night", and a missing value, gives the day theme.
        String theme = PreferenceManager.getDefaultSharedPreferences(context).getString("theme", "day");
        return theme.equals("night") ? R.style.AppThemeNight : R.style.AppThemeDay;
    }

    public int getNumberOfNews(Context context) {
        // The count is stored as a string preference, so it is parsed here; when the value is
        // missing it defaults to "20".
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("number_of_news", "20"));
    }

    /** A lang_country value is written COUNTRY(language), e.g. "US(en)". */
    public static String find_locale(String langCountry) {
        // For "US(en)", '(' is at index 2 and ')' is at index 5, so substring(3, 5) gives "en".
        // The value must contain both brackets.
        return langCountry.substring(langCountry.indexOf('(') + 1, langCountry.indexOf(')'));
    }

    public static String find_Country(String langCountry) {
        // For "US(en)", this takes everything before index 2, which gives "US".
        return langCountry.substring(0, langCountry.indexOf('('));
    }

    public String getCountry(Context context) {
        // The value is null until the user has chosen a country, and then both getters return
        // null.
        String s = PreferenceManager.getDefaultSharedPreferences(context).getString("lang_country_setting", null);
        return s == null ? null : find_Country(s);
    }

    public String getLanguage(Context context) {
        String s = PreferenceManager.getDefaultSharedPreferences(context).getString("lang_country_setting", null);
        return s == null ? null : find_locale(s);
    }

    /** The user id that the server keeps this user's follows and notifications under. */
    public String GetToken(Context context) {
        // The id is kept apart from the settings, in the private "nusepref" store.
        SharedPreferences sharedPref = context.getSharedPreferences("nusepref", Context.MODE_PRIVATE);
        String userId = sharedPref.getString("user_id", null);
        // Only the first call creates a random UUID. commit writes it at once, so every later
        // call, in this process or a later one, returns the same id.
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            sharedPref.edit().putString("user_id", userId).commit();
        }
        return userId;
    }

    /**
     * Sends the user id, the raw COUNTRY(language) value and the flag to the server's
     * "notification" path as a JSON body. The server's answer is not used.
     */
    public void SubmitForNotification(Activity activity, String langCountry, boolean notification) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("user_id", GetToken(activity));
        body.put("lang_country_setting", langCountry);
        body.put("notification", notification);
        new RestHelper().post("notification", body);
    }

    public List<String> getFollowedArticles(Context context) {
        // The stored set is copied into a new list, so callers can change the list without
        // touching the stored set. The order follows the set's iteration order, not the order in
        // which keywords were followed.
        Set<String> followed = context.getSharedPreferences("nusepref", Context.MODE_PRIVATE)
                .getStringSet("followed_keywords", new HashSet<String>());
        return new ArrayList<String>(followed);
    }
}
