/*
 * Hosts the main news screen: a themed activity whose scrollable tab strip and pager show one news
 * list per section, with a side drawer, a search box in the action bar and a banner ad. On
 * creation it reads the stored language and country setting. If one exists, it loads categories,
 * sets the static category fields in NewsPrefrence and switches the default locale. Otherwise it
 * shows a dialog that cannot be cancelled; the dialog saves the choice, repeats the same steps and
 * then rebuilds the pager adapter. The adapter's page count and titles read those shared static
 * fields, and each page is a PlaceholderFragment that picks its layout and RestHelper query from
 * its 1-based section number.
 */
package com.taldafen.nuse.newsfed.mynuseapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {


    ArrayList<String> navigation_items;

    private DrawerListAdapter drawerListAdapter;

    /**
     * Looked up in onCreate and opened from the home button in onOptionsItemSelected; it stays
     * null until onCreate has run.
     */
    private DrawerLayout mDrawerLayout;



    /**
     * Order matters here: the theme is set before super.onCreate and setContentView so the
     * inflated views take its attributes, and the preference step runs before the adapter is built
     * so getCount sees the category flag it sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // apply the user's chosen theme before the views are created
        int theme = (new NewsPrefrence()).getTheme(getApplicationContext());
        setTheme(theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        final Activity activity = this;

        // When no setting is stored, this only shows the dialog and returns at once, because
        // Dialog.show does not block. The rest of onCreate then builds the pager before any choice
        // is made, and the dialog's listener later replaces the adapter.
        getAndSetPrefrence(activity);

        ActionBar actionBar = getSupportActionBar();
        // The home/up slot shows a menu icon, and onOptionsItemSelected turns its click into
        // opening the drawer.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);


        // A launch intent carrying a "url" extra is forwarded to WebViewActivity under the key
        // "URL". This activity still goes on to build its own screen underneath.
        Intent intent = getIntent();
        if(intent.hasExtra("url"))
        {
            String uri = intent.getExtras().getString("url");

            Intent i = new Intent(this.getApplicationContext(), WebViewActivity.class);
            i.putExtra("URL", uri);
            startActivity(i);
        }



        // Create the adapter that will return a fragment for each section of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // The only work done here is a RestHelper.saveChannels call, which receives the activity,
        // the pager and the adapter just attached.
        addMenuItemInNavMenuDrawer(activity, mViewPager, mSectionsPagerAdapter);


        //This is to be able to call internet in main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // The policy is installed after getAndSetPrefrence and the adapter setup, so it only
        // governs calls made on the main thread from this point on.
        StrictMode.setThreadPolicy(policy);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Day and Night themes keep the tab layout's default text colours; any other theme forces
        // both the normal and the selected tab text to the night text colour.
        if(theme == R.style.AppThemeDay || theme == R.style.AppThemeNight)
        {

        }
        else {
            tabLayout.setTabTextColors(getResources().getColor(R.color.nightbackgroundtextcolor),getResources().getColor(R.color.nightbackgroundtextcolor));
        }


        //intiate admob
        MobileAds.initialize(activity,
                "ca-app-pub-0000000000000000~0000000000");


        // The ad view comes from activity_main, and the request is built with no extra options.
        AdView mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


    }

    private void addMenuItemInNavMenuDrawer(Activity activity,ViewPager mViewPager,SectionsPagerAdapter mSectionsPagerAdapter) {

        new RestHelper().saveChannels(activity, mViewPager,mSectionsPagerAdapter);

    }

    /**
     * Downloads and decodes an image on the calling thread. Any exception (bad URL, failed
     * connection or read) is printed and yields null, and a stream BitmapFactory cannot decode
     * also returns null. Both streams are closed in finally, whatever the outcome.
     */
    public Bitmap loadBitmap(String url) {
        Bitmap bm = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.connect();
            is = conn.getInputStream();
            // Puts an 8192-byte buffer in front of the connection stream for the decoder.
            bis = new BufferedInputStream(is, 8192);
            bm = BitmapFactory.decodeStream(bis);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bm;
    }


    /**
     * Takes one of two paths, keyed on the "lang_country_setting" preference. A stored value other
     * than "-1" is applied at once. A null or "-1" value opens a selection dialog whose listener
     * stores the choice and then applies it the same way.
     */
    private void getAndSetPrefrence(final Activity activity) {

        SharedPreferences settingPrefrence = PreferenceManager.getDefaultSharedPreferences(this);

        String s = settingPrefrence.getString("lang_country_setting",null);
        // The trim lets a padded " -1 " also count as unset.
        if(s != null && !s.trim().equals("-1")) {
            String language = NewsPrefrence.find_locale(s);
            String country = NewsPrefrence.find_Country(s);

            // Categories are fetched fresh and the flag is reset to false, so an earlier true
            // never survives into a new language or country.
            NewsPrefrence.gAvailableCategory = new RestHelper().getCategories(this);
            NewsPrefrence.gCategoriesAreAvailable = false;
            if (language != null) {
                // The flag is set only when the stored categories match this language and country.
                if (NewsPrefrence.gAvailableCategory != null && NewsPrefrence.gAvailableCategory.Language != null && !NewsPrefrence.gAvailableCategory.Language.trim().isEmpty() && NewsPrefrence.gAvailableCategory.Language.trim().toLowerCase().equals(language.toLowerCase())) {

                    // Country must also match, compared trimmed and case-insensitively. For
                    // example, a stored Language "EN " and Country "us" match language "en" and
                    // country "US", which sets the flag to true.
                    if(country != null && NewsPrefrence.gAvailableCategory.Country != null && !NewsPrefrence.gAvailableCategory.Country.trim().isEmpty() && NewsPrefrence.gAvailableCategory.Country.trim().toLowerCase().equals(country.toLowerCase())) {
                        NewsPrefrence.gCategoriesAreAvailable = true;
                    }

                }
            }
            // RestHelper receives the language and country for its requests. The same language
            // becomes the JVM default locale and the base context's resource locale, so strings
            // loaded afterwards resolve in that language. This happens even when the category flag
            // stays false.
            RestHelper.SetLocale(language);
            RestHelper.SetCountry(country);
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());

        }else
        {
            // The dialog is built in code and cannot be cancelled, so the user must pick an
            // option. It holds one RadioButton per label, and each button's id is its index, so
            // the listener can use the id to pick the matching stored value.
            final Dialog dialog = new Dialog(this);
            RadioGroup radioGroup = new RadioGroup(this);
            radioGroup.setOrientation(RadioGroup.VERTICAL);

            dialog.setCancelable(false);
            Resources res = getResources();
            String[] val = res.getStringArray(R.array.lang_country_options);
            // The two arrays are read in parallel: val[i] is the label shown and myValues[i] is
            // the value stored. Both must keep the same order, and myValues needs at least as many
            // entries as val.
            final String[] myValues = res.getStringArray(R.array.lang_country_values);

            for(int i = 0; i < val.length; i++)
            {
                RadioButton t = new RadioButton(this);
                t.setId(i);
                t.setText(val[i]);
                // Before API 23, the context-taking setTextAppearance is used and the day text
                // colour is set explicitly; from API 23 on, only the style is applied.
                if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
                {
                    t.setTextAppearance(this.getBaseContext(), android.R.style.TextAppearance_Medium);
                    t.setTextColor(getResources().getColor(R.color.daybackgroundtextcolor));
                }
                else
                {
                    t.setTextAppearance(android.R.style.TextAppearance_Medium);
                }


                radioGroup.addView(t);
            }

            View dialogView = getLayoutInflater().inflate(R.layout.settingdialog,null);
            dialog.setContentView(dialogView);

            // The generated RadioGroup is nested inside the radiogroup container of the
            // settingdialog layout.
            ViewGroup viewGroup = (ViewGroup)dialogView.findViewById(R.id.radiogroup);
            viewGroup.addView(radioGroup);


            // Fires on the user's pick. The id i of the checked button equals its index into
            // myValues.
            radioGroup.setOnCheckedChangeListener(
                    new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup,int i) {

                            SharedPreferences settingPrefrence = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


                            SharedPreferences.Editor prefEditor = settingPrefrence.edit();

                            NewsPrefrence newsPrefrence = new NewsPrefrence();
                            newsPrefrence.GetToken(getApplicationContext());
                            // Android applies clear() before the puts at commit time, so after
                            // commit the default preferences hold only the new setting and the two
                            // notification flags.
                            prefEditor.clear();
                            prefEditor.putString("lang_country_setting",myValues[i]);
                            prefEditor.putBoolean("notifications_new_message_vibrate",true);
                            prefEditor.putBoolean("notifications_new_message",true);
                            // This runs before commit, with the chosen value and true passed
                            // directly, so it does not rely on the stored preference.
                            newsPrefrence.SubmitForNotification(activity,myValues[i],true);

                            // commit writes synchronously, so the read of lang_country_setting
                            // below returns myValues[i].
                            prefEditor.commit();


                            // A fresh adapter replaces the one from onCreate. It is attached only
                            // after the flag and locale below are updated, so its page count and
                            // titles reflect the new choice.
                            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
                            mViewPager = (ViewPager) findViewById(R.id.container);


                            // These are the same steps as in the stored-setting branch above, so a
                            // change to one copy should be made to the other as well.
                            String s = settingPrefrence.getString("lang_country_setting",null);
                            String language = NewsPrefrence.find_locale(s);
                            String country = NewsPrefrence.find_Country(s);
                            NewsPrefrence.gAvailableCategory = new RestHelper().getCategories(activity);
                            NewsPrefrence.gCategoriesAreAvailable = false;
                            if (language != null) {
                                if (NewsPrefrence.gAvailableCategory != null && NewsPrefrence.gAvailableCategory.Language != null && !NewsPrefrence.gAvailableCategory.Language.trim().isEmpty() && NewsPrefrence.gAvailableCategory.Language.trim().toLowerCase().equals(language.toLowerCase())) {

                                    if(country != null && NewsPrefrence.gAvailableCategory.Country != null && !NewsPrefrence.gAvailableCategory.Country.trim().isEmpty() && NewsPrefrence.gAvailableCategory.Country.trim().toLowerCase().equals(country.toLowerCase())) {
                                        NewsPrefrence.gCategoriesAreAvailable = true;
                                    }

                                }
                            }
                            RestHelper.SetLocale(language);
                            RestHelper.SetCountry(country);
                            Locale locale = new Locale(language);
                            Locale.setDefault(locale);
                            Configuration config = getBaseContext().getResources().getConfiguration();
                            config.locale = locale;
                            getBaseContext().getResources().updateConfiguration(config,
                                    getBaseContext().getResources().getDisplayMetrics());




                            mViewPager.setAdapter(mSectionsPagerAdapter);
                            mSectionsPagerAdapter.notifyDataSetChanged();
                            // The dialog is dismissed last, so it stays up until the pager has
                            // been rebuilt.
                            dialog.dismiss();

                        }
                    }
            );

            dialog.show();
        }

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);



        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // Links the search action view to SearchResultActivity's searchable configuration, so
        // submitted queries are sent to that activity.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, SearchResultActivity.class)));


        return true;
    }


    /**
     * The settings and follow items start their activities and then fall through to the
     * superclass. Only the home button returns true directly, after opening the drawer from its
     * start edge.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent i = new Intent(this,SettingsActivity.class);
            startActivity(i);
        }
        if (id == android.R.id.home) {
            mDrawerLayout.openDrawer(Gravity.START);

            return true;
        }
        if (id == R.id.action_follow) {
            Intent i = new Intent(this,FollowedArcticleActivity.class);
            startActivity(i);
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Written both by onCreate and by the dialog listener, each of which assigns a new instance.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    private ViewPager mViewPager;


    /**
     * Pages depend on the static category data in NewsPrefrence. The first four pages are always
     * country, world, sport and entertainment, and any pages beyond those come from the available
     * category list.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Section numbers are 1-based: page 0 becomes section 1.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Example: flag true and 7 categories gives 7 pages; flag false or a null list gives 4
            // pages.
            int count = 0;
            if(NewsPrefrence.gCategoriesAreAvailable && NewsPrefrence.gAvailableCategory.AvailableCategories != null)
            {
                count = NewsPrefrence.gAvailableCategory.AvailableCategories.size();
            }
            else
            {
                count = 4;
            }
            return count ;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            NewsPrefrence newsPrefrence = new NewsPrefrence();
            // The first tab's title is keyed on the stored country and language. If getCountry
            // returns "C" and getLanguage returns "L", the key is "C(L)", and it is searched for,
            // case-insensitively, as a substring of each entry in lang_country_values.
            String countryLanguage = newsPrefrence.getCountry(getBaseContext())+ "(" + newsPrefrence.getLanguage(getBaseContext()) + ")";

            CharSequence tabTitle = "";

            if(countryLanguage != null && !countryLanguage.isEmpty()) {

                Resources res = getResources();
                String[] val = res.getStringArray(R.array.lang_country_options);
                final String[] myValues = res.getStringArray(R.array.lang_country_values);

                if(val.length > 0 && myValues.length >0)
                {

                    int position1 = -1;
                    for(int j = 0; j < myValues.length; j++)
                    {
                        if(myValues[j].toLowerCase().contains(countryLanguage.toLowerCase()))
                        {
                            position1 = j;
                            break;
                        }
                    }

                    if(position1 != -1) {
                        // The first matching index selects the option label, and its text before
                        // "(" becomes the title. The label must therefore contain "(".
                        tabTitle = val[position1].substring(0, val[position1].indexOf("("));
                    }
                    else
                    {
                        tabTitle = getText(R.string.CountryNews);
                    }

                }
                else
                {
                    tabTitle = getText(R.string.CountryNews);
                }
            }
            else
            {
                tabTitle = getText(R.string.CountryNews);
            }

            // Positions 0 to 3 use the fixed titles whatever the category list holds. Later
            // positions index AvailableCategories directly by page position and use its
            // LocaleLabel.
            if(position < 4) {
                switch (position) {
                    case 0:
                        return tabTitle;
                    case 1:
                        return getText(R.string.WorldNews);
                    case 2:
                        return getText(R.string.SPORT);
                    case 3:
                        return getText(R.string.ENTERTAINMNET);
                }
            }
            else
            {
                   if(NewsPrefrence.gAvailableCategory != null && NewsPrefrence.gAvailableCategory.AvailableCategories != null)
                   {
                       return NewsPrefrence.gAvailableCategory.AvailableCategories.get(position).LocaleLabel;
                   }
            }
            // Reached only for a position of 4 or more when there is no category list.
            return null;
        }
    }


    /**
     * The fragment's only input is the section number in its arguments, which the framework keeps
     * when it recreates the fragment.
     */
    public static class PlaceholderFragment extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }


        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = null;

            NewsPrefrence newsPrefrence = new NewsPrefrence();
            // The user's news count sets the row count for the country and world lists; the
            // category pages cap it at 20.
            int newsNumber = newsPrefrence.getNumberOfNews(this.getContext());

            String paperParam = NewsSession.getNewsPapers();
            try{
                paperParam =URLEncoder.encode(paperParam,"utf-8");
            }
            catch (UnsupportedEncodingException e){}


            // Section 1 passes the template with its {0} to {3} placeholders left in place to
            // searchNews, along with start 0, newsNumber and the search type "country".
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 1) {

                rootView = inflater.inflate(R.layout.fragment_main, container, false);

                String param = "Country={2}&Language={3}&start={0}&rows={1}";
                param = param.replace("{4}",paperParam);

                new RestHelper().searchNews((Activity)rootView.getContext(),rootView,R.id.mynewslist,param,0,newsNumber,"country");

            }
            else {

                if (getArguments().getInt(ARG_SECTION_NUMBER) == 2) {


                    rootView = inflater.inflate(R.layout.fragment_country, container, false);
                    // Section 2 uses its own layout and list id, adds aWorldFlag=true to the
                    // template and uses the search type "world".
                    String param = "Country={2}&Language={3}&start={0}&rows={1}&aWorldFlag=true";
                    param = param.replace("{4}",paperParam);

                    new RestHelper().searchNews((Activity)rootView.getContext(),rootView,R.id.countrynewslist,param,0,newsNumber,"world");

                } else if (getArguments().getInt(ARG_SECTION_NUMBER) == 3) {

                    rootView = inflater.inflate(R.layout.fragment_sport, container, false);
                    String param = "Country={2}&Language={3}&start={0}&rows={1}&aWorldFlag=true";
                    param = param.replace("{4}",paperParam);

                    // Example: newsNumber 50 requests 20 items, while 12 requests 12.
                    int maxSport = 20;
                    int returnNews = newsNumber;
                    if(returnNews > maxSport)
                    {
                        returnNews = maxSport;
                    }

                    // This section calls the category search with the fixed category "sports". The
                    // param string built above is not passed to it.
                    new RestHelper().searchNewsByCategory((Activity)rootView.getContext(),rootView,R.id.sportnewslist,"sports",0,returnNews,"sports");

                } else if (getArguments().getInt(ARG_SECTION_NUMBER) == 4) {

                    // Entertainment reuses the sport layout and list id; only the category string
                    // differs.
                    rootView = inflater.inflate(R.layout.fragment_sport, container, false);
                    String param = "Country={2}&Language={3}&start={0}&rows={1}&aWorldFlag=true";
                    param = param.replace("{4}",paperParam);

                    int maxSport = 20;
                    int returnNews = newsNumber;
                    if(returnNews > maxSport)
                    {
                        returnNews = maxSport;
                    }

                    new RestHelper().searchNewsByCategory((Activity)rootView.getContext(),rootView,R.id.sportnewslist,"entertainment",0,returnNews,"entertainment");

                } else {
                    // Sections 5 and up run only when there are more than four categories. The
                    // category is taken at index sectionNumber-1, so section 6 uses index 5; if
                    // the guard fails, rootView stays null.
                    if(NewsPrefrence.gAvailableCategory != null && NewsPrefrence.gAvailableCategory.AvailableCategories != null && NewsPrefrence.gAvailableCategory.AvailableCategories.size() > 4)
                    {
                        String category = NewsPrefrence.gAvailableCategory.AvailableCategories.get((getArguments().getInt(ARG_SECTION_NUMBER)-1)).Category;

                        rootView = inflater.inflate(R.layout.fragment_sport, container, false);

                        int maxSport = 20;
                        int returnNews = newsNumber;
                        if(returnNews > maxSport)
                        {
                            returnNews = maxSport;
                        }

                        new RestHelper().searchNewsByCategory((Activity)rootView.getContext(),rootView,R.id.sportnewslist,category,0,returnNews,category);
                    }

                }

            }

            // Runs for every section after its search call, taking the root view's context as the
            // Activity.
            new RestHelper().saveCategories((Activity)rootView.getContext());


            return rootView;
        }
    }


}
