/*
 * Starts MainActivity against the news server, through the NewsServerRule helpers, and follows
 * what a user does. It covers the first-start choice, the paged country and world lists, the
 * category tabs stored at one start and shown at the next, the drawer, article, share,
 * more-coverage and search screens, and loadBitmap. A last case points RestHelper at a port where
 * nothing listens and checks that the lists stay empty. start builds and sets up an activity and
 * runs the pending main-looper tasks, so the lists are filled before the checks. find does a
 * depth-first search of a view tree for the first view of a type.
 */
package com.taldafen.nuse.newsfed.mynuseapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends NewsServerRule {

    /**
     * The looper is run after setup so that posted work, such as the first-start dialog's result,
     * has finished before the checks.
     */
    static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static String title(ListView list, int position) {
        return ((newsItem) list.getAdapter().getItem(position)).Title;
    }

    static java.util.List<String> titles(ListView list) {
        java.util.List<String> titles = new java.util.ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(title(list, i));
        }
        return titles;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // Children are searched in order, and the first match on any branch is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void firstStartChoiceStoresSettingRegistersAndRebuildsTabs() {
        // Without a country setting, the first-start dialog is shown.
        MainActivity activity = start(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Option 2 is expected to store DE(de), register it with the server and rebuild the tabs
        // in German.
        find(dialog.findViewById(R.id.radiogroup), RadioGroup.class).check(2);
        idle();

        assertFalse(dialog.isShowing());
        assertEquals("DE", new NewsPrefrence().getCountry(activity));
        assertEquals("de", new NewsPrefrence().getLanguage(activity));
        String registration = new RestHelper().get("notification?user_id=" + new NewsPrefrence().GetToken(activity));
        // The registration is read back from the server under the same user id.
        assertTrue(registration, registration.contains("\"lang_country_setting\":\"DE(de)\""));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The first tab's label is expected to end in a space.
        assertEquals("Deutschland ", tabs.getTabAt(0).getText().toString());
        assertEquals("Bayern gewinnt das Spitzenspiel", title((ListView) activity.findViewById(R.id.mynewslist), 0));
    }

    @Test
    public void countryAndWorldListsShowServerRowsAndLoadTheNextPage() {
        setting("lang_country_setting", "US(en)");
        // A count of 10 makes each list page 10 rows long.
        setting("number_of_news", "10");
        MainActivity activity = start(null);
        ListView country = activity.findViewById(R.id.mynewslist);
        ListView world = activity.findViewById(R.id.countrynewslist);
        assertEquals(10, country.getCount());
        assertEquals("Markets rally as inflation cools", title(country, 0));
        assertEquals(10, world.getCount());

        // Selecting the last row brings the list near its end, so the scroll listener loads the
        // next page.
        country.setSelection(9);
        world.setSelection(9);
        idle();
        // page 2: the 12 US articles, and the 20 English ones from the US and the UK
        assertEquals(12, country.getCount());
        assertEquals(20, world.getCount());
        assertFalse(titles(country).contains("City through to the final after late winner"));
        assertTrue(titles(world).contains("City through to the final after late winner"));

        // a list that is cleared and filled again pages from its first page
        final int[] asked = new int[1];
        // A listener run directly, with onScroll(view, first visible, visible count, total).
        InfiniteScrollListener pages = new InfiniteScrollListener(5) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                asked[0] = page;
            }
        };
        pages.onScroll(null, 5, 5, 10);
        pages.onScroll(null, 15, 5, 20);
        // A total of 0 marks the list as cleared.
        pages.onScroll(null, 0, 0, 0);
        pages.onScroll(null, 5, 5, 10);
        // After the reset, loading again is expected to report page 2, not a page counted on from
        // before the list was cleared.
        assertEquals(2, asked[0]);
    }

    @Test
    public void categoryTabsAppearOnTheNextStartAndTheDrawerShowsThem() {
        setting("lang_country_setting", "US(en)");
        TabLayout firstTabs = start(null).findViewById(R.id.tabs);
        // At the first start no categories are stored for US/en, so only the four fixed tabs show.
        assertEquals(4, firstTabs.getTabCount());

        MainActivity activity = start(null);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The first start stored the categories, so this start has seven tabs.
        assertEquals(7, tabs.getTabCount());
        assertEquals("Sports", tabs.getTabAt(2).getText().toString());
        assertEquals("Business", tabs.getTabAt(4).getText().toString());

        ViewPager pager = activity.findViewById(R.id.container);
        pager.setCurrentItem(2);
        idle();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>".
        View sports = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":2").getView();
        assertEquals(4, ((ListView) sports.findViewById(R.id.sportnewslist)).getCount());

        // The home button opens the drawer. The loop runs the looper and computeScroll until the
        // slide has finished.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ListView channels = activity.findViewById(R.id.drawer_list);
        // There is one drawer row per pager page, in the same order.
        assertEquals(7, channels.getCount());
        assertEquals("Business", channels.getItemAtPosition(4).toString());
        // Clicking row 4 should switch the pager to page 4, the Business tab.
        channels.performItemClick(null, 4, 4);
        idle();

        assertEquals(4, pager.getCurrentItem());
        View business = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":4").getView();
        assertEquals("Markets rally as inflation cools", title((ListView) business.findViewById(R.id.sportnewslist), 0));

        // a country whose categories are not stored yet has the four fixed tabs
        setting("lang_country_setting", "DE(de)");
        // DE(de) has no stored categories, so a start with it shows only the fixed tabs.
        assertEquals(4, ((TabLayout) start(null).findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void rowTapAndUrlExtraOpenTheArticle() {
        setting("lang_country_setting", "US(en)");
        MainActivity activity = start(null);
        ListView country = activity.findViewById(R.id.mynewslist);
        // Tapping row 1 is expected to open WebViewActivity with that article's URL.
        country.performItemClick(null, 1, 1);
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("https://news.example/us/2.html", read.getStringExtra("URL"));
        WebView web = Robolectric.buildActivity(WebViewActivity.class, read).setup().get().webView;
        assertEquals("https://news.example/us/2.html", shadowOf(web).getLastLoadedUrl());

        // A start with a "url" extra opens that article straight away.
        MainActivity notified = start(new Intent().putExtra("url", "https://news.example/gb/13.html"));
        assertEquals("https://news.example/gb/13.html", shadowOf(notified).getNextStartedActivity().getStringExtra("URL"));
    }

    @Test
    public void shareAndMoreCoverageButtons() {
        setting("lang_country_setting", "US(en)");
        MainActivity activity = start(null);
        ListView country = activity.findViewById(R.id.mynewslist);
        View row = country.getAdapter().getView(0, null, country);
        row.findViewById(R.id.mynewsShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser that wraps the ACTION_SEND intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text starts with the article URL followed by a space.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://news.example/us/1.html "));

        // the group of three articles has more coverage; a story alone has none
        row.findViewById(R.id.morecoverage).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        // The extra carries the group id of the first row's story, g1.
        assertEquals("g1", more.getStringExtra("GROUPID"));
        NewsByGroupActivity group = Robolectric.buildActivity(NewsByGroupActivity.class, more).setup().get();
        ListView groupList = group.findViewById(R.id.grouplistitem);
        assertEquals(3, groupList.getCount());
        assertEquals("Inflation eases, lifting Wall Street", title(groupList, 2));
        // Row 6 is an article on its own, so its more-coverage button is hidden.
        View single = country.getAdapter().getView(6, null, country);
        assertEquals(View.GONE, single.findViewById(R.id.morecoverage).getVisibility());
    }

    @Test
    public void searchSubmitsToTheResultScreen() throws Exception {
        setting("lang_country_setting", "US(en)");
        MainActivity activity = start(null);
        // Clicking the search item opens the SearchView, which find then locates in the view tree.
        activity.findViewById(R.id.search).performClick();
        idle();
        SearchView searchView = find(activity.getWindow().getDecorView(), SearchView.class);
        // Robolectric's SearchManager knows no searchable activity; build its entry from the manifest
        ActivityInfo info = activity.getPackageManager().getActivityInfo(
                new android.content.ComponentName(activity, SearchResultActivity.class), PackageManager.GET_META_DATA);
        // getActivityMetaData is hidden, so it is called through reflection to get the
        // SearchableInfo for SearchResultActivity.
        searchView.setSearchableInfo(ReflectionHelpers.<SearchableInfo>callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                ClassParameter.from(Context.class, activity), ClassParameter.from(ActivityInfo.class, info), ClassParameter.from(int.class, 0)));
        // Submitting the query is expected to start SearchResultActivity with ACTION_SEARCH.
        searchView.setQuery("rocket", true);

        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
        ListView list = results.findViewById(R.id.grouplistitem);
        // The server has two articles matching "rocket".
        assertEquals(2, list.getCount());
        assertEquals("New rocket reaches orbit on first try", title(list, 0));
    }

    @Test
    public void loadBitmapReturnsTheImageOrNull() {
        // The activity is only built, not set up, so loadBitmap is expected to work without the
        // activity's lifecycle.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        assertNotNull(activity.loadBitmap(RestHelper.mIconBase + "MetroPostcom.jpg"));
        // A missing icon gives null, not an exception.
        assertNull(activity.loadBitmap(RestHelper.mIconBase + "Nobody.jpg"));
    }

    @Test
    public void anUnreachableServerLeavesTheListsEmpty() {
        setting("lang_country_setting", "US(en)");
        // Nothing listens on port 1, so every request fails and returns null.
        RestHelper.mBaseURL = "http://127.0.0.1:1/";
        MainActivity activity = start(null);
        assertEquals(0, ((ListView) activity.findViewById(R.id.mynewslist)).getCount());
        // No categories can be fetched or are stored, so the four fixed tabs remain.
        assertEquals(4, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
    }
}
