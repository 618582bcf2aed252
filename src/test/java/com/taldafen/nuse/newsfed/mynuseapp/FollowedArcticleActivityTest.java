/*
 * Runs FollowedArcticleActivity and FollowActivity against the news server, through the
 * NewsServerRule helpers, with the country set to US(en) and "climate" followed. They check that
 * followed and trending cells open the same topic panel and that its back button restores the
 * grids. They also check that the panel's switch stores and sends the notification set, and that
 * following or unfollowing in FollowActivity changes the stored set, the server's follow record
 * and the grid once the user returns.
 */
package com.taldafen.nuse.newsfed.mynuseapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FollowedArcticleActivityTest extends NewsServerRule {

    private SharedPreferences nusepref;

    @Before
    public void followClimate() {
        // With US(en), the follow calls are expected to send Country "US" and Language "en".
        setting("lang_country_setting", "US(en)");
        nusepref = context().getSharedPreferences("nusepref", Context.MODE_PRIVATE);
        // commit writes the set before each activity is built, so the activity reads "climate"
        // when it starts.
        nusepref.edit().putStringSet("followed_keywords", new HashSet<String>(Arrays.asList("climate"))).commit();
    }

    private static String followedOnServer() {
        // Reads the follow record that the server keeps under this user's id, as a JSON string.
        return new RestHelper().get("follow?user_id=" + new NewsPrefrence().GetToken(context()));
    }

    private static String label(GridView grid, int position) {
        // The cell is rendered through the adapter, so the text checked is what the user sees.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.myfollowedarticlename)).getText().toString();
    }

    @Test
    public void trendingAndFollowedTopicsOpenTheirPanel() {
        FollowedArcticleActivity activity = Robolectric.buildActivity(FollowedArcticleActivity.class).setup().get();
        idle();
        GridView trending = activity.findViewById(R.id.trendinggridview);
        GridView followed = activity.findViewById(R.id.followedgridview);
        assertEquals("ECONOMY", label(trending, 0));
        // Two cells: the followed keyword and a last "Follow" cell that opens FollowActivity.
        assertEquals(2, followed.getCount());
        assertEquals("CLIMATE", label(followed, 0));
        assertEquals("Follow", label(followed, 1));

        // Clicking a followed cell opens the topic panel for that keyword.
        followed.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.followedprofile).getVisibility());
        assertEquals(View.GONE, followed.getVisibility());
        assertEquals(View.GONE, trending.getVisibility());
        assertEquals("CLIMATE", ((TextView) activity.findViewById(R.id.follownewstitle)).getText().toString());
        ListView news = activity.findViewById(R.id.myfollowedlist);
        // The panel list is expected to show the server's three climate articles.
        assertEquals(3, news.getCount());

        activity.findViewById(R.id.backbutton).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.followedprofile).getVisibility());
        assertEquals(View.VISIBLE, followed.getVisibility());
        assertEquals(View.VISIBLE, trending.getVisibility());

        // A trending topic opens the same panel and refills the same list view.
        trending.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.followedprofile).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.trendingimage).getVisibility());
        assertEquals("ECONOMY", ((TextView) activity.findViewById(R.id.follownewstitle)).getText().toString());
        // The same list now holds the six ECONOMY articles.
        assertEquals(6, news.getCount());
    }

    @Test
    public void topicNotificationSwitchStoresAndSendsBothSets() {
        FollowedArcticleActivity activity = Robolectric.buildActivity(FollowedArcticleActivity.class).setup().get();
        ((GridView) activity.findViewById(R.id.followedgridview)).performItemClick(null, 0, 0);
        Switch notify = activity.findViewById(R.id.follownotification);
        // The switch starts off because no keyword with notification has been stored yet.
        assertFalse(notify.isChecked());

        // Turning the switch on should store the keyword and send both sets to the server.
        notify.setChecked(true);
        assertEquals(new HashSet<String>(Arrays.asList("climate")), nusepref.getStringSet("followed_keywords_with_notification", null));
        assertTrue(nusepref.getStringSet("followed_keywords", null).contains("climate"));
        String sent = followedOnServer();
        assertTrue(sent, sent.contains("\"followed_keywords_with_notification\":[\"climate\"]"));
        assertTrue(sent, sent.contains("\"followed_keywords\":[\"climate\"]"));
        // Country and Language in the request are the parts of the US(en) setting.
        assertTrue(sent, sent.contains("\"Country\":\"US\"") && sent.contains("\"Language\":\"en\""));

        // a trending topic opens the same panel, its switch showing that topic's stored state
        activity.findViewById(R.id.backbutton).performClick();
        ((GridView) activity.findViewById(R.id.trendinggridview)).performItemClick(null, 0, 0);
        // ECONOMY is not in the notification set, so its switch shows off, even though the same
        // switch was turned on for climate.
        assertFalse(notify.isChecked());
        activity.findViewById(R.id.backbutton).performClick();
        ((GridView) activity.findViewById(R.id.followedgridview)).performItemClick(null, 0, 0);
        // Climate's stored state is shown again when its panel opens.
        assertTrue(notify.isChecked());
        // Turning it off empties the stored set and sends an empty list.
        notify.setChecked(false);
        assertTrue(nusepref.getStringSet("followed_keywords_with_notification", null).isEmpty());
        assertTrue(followedOnServer().contains("\"followed_keywords_with_notification\":[]"));
    }

    @Test
    public void followingATypedKeywordShowsInTheGridOnReturn() {
        // The activity stays alive through the controller, so it can receive the result after
        // FollowActivity.
        ActivityController<FollowedArcticleActivity> controller = Robolectric.buildActivity(FollowedArcticleActivity.class).setup();
        GridView followed = controller.get().findViewById(R.id.followedgridview);
        // Position 1 is the last cell, "Follow", which starts FollowActivity for a result.
        followed.performItemClick(followed.getAdapter().getView(1, null, followed), 1, 1);
        Intent follow = shadowOf(controller.get()).getNextStartedActivityForResult().intent;

        // FollowActivity is built from the same intent that the grid started.
        Activity followActivity = Robolectric.buildActivity(FollowActivity.class, follow).setup().get();
        ((EditText) followActivity.findViewById(R.id.followtext)).setText("Space");
        ListView list = followActivity.findViewById(R.id.followlist);
        // Two rows: the typed keyword, trimmed and lowercased, and the followed "climate".
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("space", ((TextView) row.findViewById(R.id.searched_text)).getText().toString());
        Switch followSwitch = row.findViewById(R.id.followSwitch);
        // The typed keyword is not followed yet, so its switch starts off.
        assertFalse(followSwitch.isChecked());

        // Turning the switch on is expected to show a toast, store the keyword and send it to the
        // server.
        followSwitch.setChecked(true);
        assertEquals("Now Following space", ShadowToast.getTextOfLatestToast());
        // The row is rendered again, so the check sees the stored state instead of the switch that
        // was just clicked.
        assertTrue(((Switch) list.getAdapter().getView(0, null, list).findViewById(R.id.followSwitch)).isChecked());
        assertEquals(new HashSet<String>(Arrays.asList("climate", "space")), nusepref.getStringSet("followed_keywords", null));
        assertTrue(followedOnServer().contains("space"));

        // Returning with RESULT_CANCELED still rebuilds the grid, which now has climate, space and
        // the Follow cell.
        shadowOf(controller.get()).receiveResult(follow, Activity.RESULT_CANCELED, null);
        idle();
        followed = controller.get().findViewById(R.id.followedgridview);
        assertEquals(3, followed.getCount());

        // Row 1 is climate, the followed keyword listed after the typed one.
        View climate = list.getAdapter().getView(1, null, list);
        ((Switch) climate.findViewById(R.id.followSwitch)).setChecked(false);
        assertEquals(new HashSet<String>(Arrays.asList("space")), nusepref.getStringSet("followed_keywords", null));
        // Unfollowing should remove climate both from the stored set and from the server's record.
        assertFalse(followedOnServer().contains("climate"));
    }
}
