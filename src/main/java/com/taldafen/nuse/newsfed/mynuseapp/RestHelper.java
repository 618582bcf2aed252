/*
 * Builds news server URLs, fetches JSON over HttpURLConnection and puts the parsed rows into the
 * given list views. Paged lists use templates with {0}-{3} placeholders: showPagedNews fills them
 * through fill, using the start, the row count and the static country and locale, shows the first
 * page, and asks for the next start position whenever the scroll listener asks for more. Every
 * request goes through request. A failure there gives null, and callers turn null into an empty
 * list or skip their write. Categories are cached in the default preferences per country and
 * language, so getCategories finds only what an earlier saveCategories stored.
 */
package com.taldafen.nuse.newsfed.mynuseapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Talks to the news server and shows what it answers. Calls run on the calling thread (MainActivity
 * permits network on the main thread); a call that fails leaves its list empty.
 */
public class RestHelper {

    // The news server; tests point these at their own server.
    public static String mBaseURL = "http://localhost:8080/";
    // Publication icons are mIconBase + the name without dots and spaces + ".jpg".
    public static String mIconBase = mBaseURL + "icons/";

    /**
     * These are static and shared by every instance, and fill reads them. Until they are set,
     * encode(null) turns them into "", so the Country and Language parameters go out empty.
     */
    private static String mLocale;
    private static String mCountry;

    /**
     * The date format is set so that the timestamps in the server's JSON parse into date fields.
     */
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    public static void SetLocale(String locale) {
        mLocale = locale;
    }

    public static void SetCountry(String country) {
        mCountry = country;
    }

    public void searchNews(Activity activity, View rootView, int listId, String param, int start, int rows, String type) {
        // param must already hold the {0}/{1}/{3} placeholders, as SearchResultActivity's does.
        // Only the placeholders are filled here; nothing else is encoded.
        showPagedNews(activity, (ListView) rootView.findViewById(listId), "news?" + param, start, rows);
    }

    public void searchNewsByCategory(Activity activity, View rootView, int listId, String category, int start, int rows, String type) {
        // The category is encoded now, while the placeholders stay in the template until fill
        // replaces them for each page.
        showPagedNews(activity, (ListView) rootView.findViewById(listId),
                "news?Category=" + encode(category) + "&Country={2}&Language={3}&start={0}&rows={1}&aWorldFlag=true", start, rows);
    }

    public void getAllNewsFromGroup(Activity activity, int listId, String template) {
        // Loads a single page: no scroll listener is set, so the list is never extended.
        showNews(activity, (ListView) activity.findViewById(listId), "news?" + template);
    }

    /** query is "aSearchText=<topic>"; the topic is URL-encoded here. */
    public void followNews(Activity activity, RelativeLayout profileBox, int listId, String query, int start, int rows) {
        // Only the text after the first '=' is encoded. For example, "aSearchText=climate change"
        // becomes "aSearchText=climate+change". Without an '=', split is 0 and the whole query is
        // encoded.
        int split = query.indexOf('=') + 1;
        showPagedNews(activity, (ListView) profileBox.findViewById(listId),
                "news?" + query.substring(0, split) + encode(query.substring(split)) + "&Language={3}&start={0}&rows={1}", start, rows);
    }

    /** The categories that saveCategories stored for the chosen country and language, or null. */
    public newscategories getCategories(Context context) {
        // The key includes the current country and language, so after the user switches to a
        // country that has not been fetched yet, this returns null.
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(categoriesKey(context), null);
        return json == null ? null : gson.fromJson(json, newscategories.class);
    }

    public void saveCategories(Activity activity) {
        NewsPrefrence prefrence = new NewsPrefrence();
        // A failed request leaves any earlier stored categories untouched, because nothing is
        // written when json is null.
        String json = get("categories?Country=" + encode(prefrence.getCountry(activity)) + "&Language=" + encode(prefrence.getLanguage(activity)));
        if (json != null) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(categoriesKey(activity), json).commit();
        }
    }

    private static String categoriesKey(Context context) {
        NewsPrefrence prefrence = new NewsPrefrence();
        // For example "categories_US_en"; without a setting the key becomes
        // "categories_null_null".
        return "categories_" + prefrence.getCountry(context) + "_" + prefrence.getLanguage(context);
    }

    /** Fills the drawer with the pager's page titles; choosing one shows that page. */
    public void saveChannels(final Activity activity, final ViewPager viewPager, PagerAdapter pagerAdapter) {
        List<CharSequence> titles = new ArrayList<CharSequence>();
        // Titles are added in page order, so a drawer row's position is also its page index, which
        // the click handler relies on.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            titles.add(pagerAdapter.getPageTitle(i));
        }
        ListView drawerList = (ListView) activity.findViewById(R.id.drawer_list);
        drawerList.setAdapter(new DrawerListAdapter(activity, titles));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closing the drawer after the page change matches it to the page the user picked.
                viewPager.setCurrentItem(position);
                ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
            }
        });
    }

    public void FindTrendingTopics(final Activity activity, final GridView followedGridView, final GridView trendingGridView, ListView followedList,
                                   final ImageView trendingImage, final ImageView followImage, String country, String language, int start, int rows) {
        // start and rows are numbers, so only the country and language need encoding.
        String json = get("trending?Country=" + encode(country) + "&Language=" + encode(language) + "&start=" + start + "&rows=" + rows);
        trending topics = json == null ? null : gson.fromJson(json, trending.class);
        // A failed request gives an empty grid instead of an error. The list is final because the
        // click handler below reads topics from it by position.
        final ArrayList<trendingtopic> items = topics == null ? new ArrayList<trendingtopic>() : new ArrayList<trendingtopic>(topics.topics);
        trendingGridView.setAdapter(new followgridviewadapter(trendingGridView, activity, followedList, items));
        trendingGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same panel that a followed topic opens; its back button shows the grids again.
                String topic = items.get(position).topic;
                // The grids and their images are hidden so that the panel takes their place.
                activity.findViewById(R.id.followedprofile).setVisibility(View.VISIBLE);
                followedGridView.setVisibility(View.GONE);
                trendingGridView.setVisibility(View.GONE);
                trendingImage.setVisibility(View.GONE);
                followImage.setVisibility(View.GONE);
                ImageView logo = (ImageView) activity.findViewById(R.id.trendingimagemain);
                // For example, " Climate Change " becomes "climatechange.png".
                Glide.with(activity).load(NewsPrefrence.gImageBaseURL + topic.trim().toLowerCase().replace(" ", "") + ".png").centerCrop().into(logo);
                ((TextView) activity.findViewById(R.id.follownewstitle)).setText(topic.toUpperCase());
                // The switch shows the topic's stored state without running its listener.
                Switch notify = (Switch) activity.findViewById(R.id.follownotification);
                // Without removing the listener first, setting the stored state would fire the
                // listener as if the user had toggled the switch.
                notify.setOnCheckedChangeListener(null);
                // Keywords are stored lowercased, so the topic is lowercased before the lookup.
                notify.setChecked(activity.getSharedPreferences("nusepref", Context.MODE_PRIVATE)
                        .getStringSet("followed_keywords_with_notification", new HashSet<String>()).contains(topic.toLowerCase()));
                // The cast only works when this is called from FollowedArcticleActivity, whose
                // inner listener is reattached here.
                notify.setOnCheckedChangeListener(((FollowedArcticleActivity) activity).new lOnCheckedChangeListener());
                // The panel list starts at row 0, asks for 50 rows a page and pages on scroll like
                // the other lists.
                followNews(activity, (RelativeLayout) activity.findViewById(R.id.followlayout), R.id.myfollowedlist, "aSearchText=" + topic, 0, 50);
            }
        });
    }

    public void SaveToDBWithNotification(Activity activity, String userId, ArrayList<String> followed, ArrayList<String> followedWithNotification,
                                         Boolean notification, String country, String language) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("user_id", userId);
        body.put("followed_keywords", followed);
        body.put("followed_keywords_with_notification", followedWithNotification);
        body.put("notification", notification);
        body.put("Country", country);
        body.put("Language", language);
        // Sends both keyword lists, the flag, the country and the language as one JSON body. The
        // server's answer is dropped.
        post("follow", body);
    }

    private newsAdapter showNews(final Activity activity, ListView list, String url) {
        // The fetch runs on the calling thread, so the list is filled before this returns.
        final newsAdapter adapter = new newsAdapter(activity, fetchNews(url));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(activity, WebViewActivity.class);
                // The row is read from the adapter's own list, so rows that the scroll listener
                // appended later open their own articles too.
                i.putExtra("URL", adapter.gNewsItem.get(position).NewsURL);
                activity.startActivity(i);
            }
        });
        return adapter;
    }

    /** Shows the first page of template and appends the next one whenever the list nears its end. */
    private void showPagedNews(Activity activity, ListView list, final String template, final int start, final int rows) {
        // The first page starts at start; later pages are fetched by the scroll listener.
        final newsAdapter adapter = showNews(activity, list, fill(template, start, rows));
        list.setOnScrollListener(new InfiniteScrollListener(5) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                // The next page starts after the rows already shown. For example, with start 0 and
                // 10 rows shown, the next request has {0}=10 and {1}=rows. A failed fetch adds
                // nothing.
                adapter.gNewsItem.addAll(fetchNews(fill(template, start + totalItemsCount, rows)));
                adapter.notifyDataSetChanged();
            }
        });
    }

    private ArrayList<newsItem> fetchNews(String url) {
        String json = get(url);
        // A TypeToken is needed because a plain class argument cannot carry the list's element
        // type.
        return json == null ? new ArrayList<newsItem>() : gson.<ArrayList<newsItem>>fromJson(json, new TypeToken<ArrayList<newsItem>>() {}.getType());
    }

    /** {0} start, {1} rows, {2} country, {3} language. */
    private static String fill(String template, int start, int rows) {
        // For example, "start={0}&rows={1}&Country={2}" with start 10, 20 rows and country "US"
        // gives "start=10&rows=20&Country=US". Placeholders that are missing from the template are
        // simply not replaced.
        return template.replace("{0}", String.valueOf(start)).replace("{1}", String.valueOf(rows))
                .replace("{2}", encode(mCountry)).replace("{3}", encode(mLocale));
    }

    static String encode(String value) {
        try {
            // A null value turns into an empty parameter instead of the text "null".
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            // If encoding throws, the raw value is sent as it is.
            return value;
        }
    }

    /** The body of mBaseURL + path, or null when the server cannot be reached or fails. */
    String get(String path) {
        return request(path, null);
    }

    String post(String path, Object body) {
        return request(path, gson.toJson(body));
    }

    private static String request(String path, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(mBaseURL + path).openConnection();
            // Only post passes a body. Writing to the output stream makes HttpURLConnection send a
            // POST, while a call without a body stays a GET.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            // Any status other than 200, including other 2xx codes, counts as a failure and gives
            // null.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = is.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            is.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            // Errors are printed and swallowed, so an unreachable server leaves empty lists
            // instead of crashing the screen.
            e.printStackTrace();
            return null;
        }
    }
}
