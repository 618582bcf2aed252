/*
 * Checks that settings changed on the settings screen reach screens created afterwards. With the
 * local news server, it opens settings from the main menu and switches the theme to night, the
 * number of news to 10 and the region to GB(en). It then asserts that the followed-articles grid
 * uses the night theme and background. It also asserts that a new main screen shows the United
 * Kingdom tab, its expected first story and 10 country items.
 */
package com.taldafen.nuse.newsfed.mynuseapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.ListPreference;
import android.support.design.widget.TabLayout;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends NewsServerRule {

    @Test
    @SuppressWarnings("deprecation")
    public void changedSettingsApplyToScreensCreatedAfterwards() {
        // The region starts as US(en), so the GB(en) results checked below differ from the
        // starting region.
        setting("lang_country_setting", "US(en)");
        MainActivity main = MainActivityTest.start(null);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Built from the intent that the settings menu item started, so the screen opens with
        // whatever that intent carries.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ((ListPreference) settings.findPreference("theme")).setValue("night");
        ((ListPreference) settings.findPreference("number_of_news")).setValue("10");
        ((ListPreference) settings.findPreference("lang_country_setting")).setValue("GB(en)");

        FollowedArcticleActivity followed = Robolectric.buildActivity(FollowedArcticleActivity.class).setup().get();
        assertEquals(R.style.AppThemeNight, (int) shadowOf(followed).callGetThemeResId());
        GridView grid = followed.findViewById(R.id.followedgridview);
        assertEquals(followed.getResources().getColor(R.color.nightbackgroundprimary),
                ((ColorDrawable) grid.getAdapter().getView(0, null, grid).getBackground()).getColor());

        MainActivity next = MainActivityTest.start(null);
        assertEquals("United Kingdom ", ((TabLayout) next.findViewById(R.id.tabs)).getTabAt(0).getText().toString());
        assertEquals("City through to the final after late winner", MainActivityTest.title((ListView) next.findViewById(R.id.mynewslist), 0));
        assertEquals(10, ((ListView) next.findViewById(R.id.countrynewslist)).getCount());
    }
}
