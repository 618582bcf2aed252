/*
 * Shows a grid of trending topics and a grid of the user's followed topics, and lets a tapped
 * followed topic open a profile panel with its image, title, news list and a notification switch.
 * onCreate reads the country, the language and the followed topics from NewsPrefrence, asks
 * RestHelper to fill the trending views, and builds one tile per followed topic plus a final add
 * tile. Tapping a topic hides both grids and their header images and shows the panel, and the back
 * button reverses that. The switch listener updates the notify set in the "nusepref" preferences,
 * rewrites that file and sends both keyword sets through RestHelper. Returning from FollowActivity
 * recreates the activity so the grid is rebuilt.
 */
package com.taldafen.nuse.newsfed.mynuseapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FollowedArcticleActivity extends AppCompatActivity
{
    HashMap<String, List<newsItem>> expandableListDetail;
    /**
     * Held so the anonymous listeners and the inner switch listener can reach this activity as a
     * context.
     */
    Activity gActivity;
    List<String> expandableListTitle;
    ExpandableListAdapter expandableListAdapter;
    ExpandableListView expandableListView;
    /**
     * These header images are hidden and shown together with the two grids whenever the profile
     * panel is opened or closed.
     */
    ImageView trendingImageView;
    ImageView followImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        ArrayList<trendingtopic> followedTopicItems = new ArrayList<trendingtopic>();

        NewsPrefrence newsPrefrence = new NewsPrefrence();
        // The theme is applied before super.onCreate and setContentView so that the inflated views
        // pick it up.
        setTheme(newsPrefrence.getTheme(getApplicationContext()));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_followed_articles2);
        trendingImageView = (ImageView)findViewById(R.id.trendingimage);
        followImageView = (ImageView)findViewById(R.id.followingimage);
        gActivity=this;


        final GridView gridview = (GridView) findViewById(R.id.trendinggridview);
        GridView followedGridView = (GridView) findViewById(R.id.followedgridview);

        ListView myfollowedList = (ListView) findViewById(R.id.myfollowedlist);
        final RestHelper restHelper = new RestHelper();

        NewsPrefrence prefrence = new NewsPrefrence();
        String tempCountry = prefrence.getCountry(FollowedArcticleActivity.this);
        String tempLanguage  = prefrence.getLanguage(FollowedArcticleActivity.this);

        // RestHelper receives both grids, the list and both header images, so it can fill the
        // trending side from the stored country and language.
        restHelper.FindTrendingTopics(FollowedArcticleActivity.this, followedGridView, gridview, myfollowedList, trendingImageView, followImageView, tempCountry, tempLanguage, 0, 10);


        final HashMap<String, String> fullArticleList = new HashMap<String, String>();
        final List<String> followedTopics = prefrence.getFollowedArticles(this);
        // Extra entry shown as the "add new topic" tile
        followedTopics.add("ADDNEWITEM");

        // Tiles are added in the same order as followedTopics, so a grid position later indexes
        // followedTopics directly, and the sentinel ends up as the last tile.
        for (int i=0; i< followedTopics.size(); i++)
        {
            trendingtopic logoitem = new trendingtopic();
            logoitem.topic = followedTopics.get(i);

            // Spaces are removed before lowercasing, so "Formula One" becomes gImageBaseURL +
            // "formulaone.png".
            logoitem.lImageURL =  NewsPrefrence.gImageBaseURL +followedTopics.get(i).replace(" ", "").toLowerCase() +".png";

            logoitem.lQuery = "";
            followedTopicItems.add(logoitem);
        }

        final followgridviewadapter gridViewAdapter = new followgridviewadapter(followedGridView,FollowedArcticleActivity.this, myfollowedList, followedTopicItems);
        followedGridView.setAdapter(gridViewAdapter);

        Button back = (Button)findViewById(R.id.backbutton);

        // Reverses the panel-opening click: the profile panel is hidden and both grids and their
        // header images are shown again. Any exception is swallowed, so a missing view leaves the
        // screen as it was.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    RelativeLayout profilePanel = (RelativeLayout)findViewById(R.id.followedprofile);
                    profilePanel.setVisibility(View.GONE);

                    followedGridView.setVisibility(View.VISIBLE);

                    gridview.setVisibility(View.VISIBLE);

                    trendingImageView.setVisibility(View.VISIBLE);
                    followImageView.setVisibility(View.VISIBLE);
                }
                catch (Exception ex)
                {

                }
            }
        });


        followedGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                try {
                    final TextView followedArticleName = (TextView) findViewById(R.id.myfollowedarticlename);
                    // The position comes from followedGridView, whose tiles mirror followedTopics
                    // one to one, so this is the tapped topic's stored string.
                    String topic = followedTopics.get(position);

                    // The sentinel tile opens FollowActivity, and onActivityResult then recreates
                    // this screen.
                    if(topic.contains("ADDNEWITEM")) {
                        Intent gIntent = new Intent(v.getContext(), FollowActivity.class);
                        startActivityForResult(gIntent, 0);
                    }
                    else
                    {

                        final SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("nusepref",
                                Context.MODE_PRIVATE);

                        // A null set means no topic has notifications yet, so an empty set is used
                        // and every switch starts unchecked.
                        Set<String> followedkey = sharedPref.getStringSet("followed_keywords_with_notification", null);

                        if(followedkey == null)
                            followedkey = new HashSet<String>();

                        if(followedArticleName!= null) {
                            if (followedkey.contains(topic)) {
                                Switch fnSwitch = (Switch) findViewById(R.id.follownotification);
                                // The listener is detached while the switch is set from stored
                                // state, so the programmatic change does not trigger a preferences
                                // rewrite and a server save. It is attached again right after.
                                fnSwitch.setOnCheckedChangeListener(null);
                                fnSwitch.setChecked(true);
                                fnSwitch.setOnCheckedChangeListener(new lOnCheckedChangeListener());
                            } else {
                                Switch fnSwitch = (Switch) findViewById(R.id.follownotification);
                                fnSwitch.setOnCheckedChangeListener(null);
                                fnSwitch.setChecked(false);
                                fnSwitch.setOnCheckedChangeListener(new lOnCheckedChangeListener());
                            }
                        }

                        // The topic is inserted as is, so "world cup" gives "aSearchText=world
                        // cup".
                        String fullQuery = "aSearchText={2}".replace("{2}", topic);


                        final RestHelper restHelper = new RestHelper();

                        RelativeLayout profilePanel = (RelativeLayout)findViewById(R.id.followedprofile);
                        profilePanel.setVisibility(View.VISIBLE);


                        final ImageView imageview = (ImageView) findViewById(R.id.trendingimagemain);
                        imageview.setVisibility(View.VISIBLE);
                        // Opening a topic hides both grids and header images, and only the back
                        // button makes them visible again.
                        followedGridView.setVisibility(View.GONE);

                        gridview.setVisibility(View.GONE);
                        trendingImageView.setVisibility(View.GONE);
                        followImageView.setVisibility(View.GONE);

                        // The image URL trims, lowercases and strips spaces from the topic,
                        // matching the tile naming at grid-build time.
                        Glide.with(gActivity.getBaseContext())
                                .load(NewsPrefrence.gImageBaseURL +topic.trim().toLowerCase().replace(" ", "") +".png")
                                .centerCrop()
                                .listener(new RequestListener<String, GlideDrawable>()
                                {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        // When the image fails to load, its view is removed from
                                        // the layout. Returning false leaves Glide's own failure
                                        // handling in place.
                                        imageview.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .into(imageview);


                        TextView topicTitle = (TextView)findViewById(R.id.follownewstitle);
                        // The title is shown in upper case, and the switch listener later reads it
                        // back in lower case as the topic key.
                        topicTitle.setText(topic.toUpperCase());

                        RelativeLayout profileBox = (RelativeLayout) findViewById(R.id.followlayout);
                        restHelper.followNews(gActivity, profileBox, R.id.myfollowedlist, fullQuery,0, 50);
                    }
                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });

        // Attaches the listener at startup. The item click handler detaches and reattaches it
        // around every programmatic setChecked.
        Switch fnSwitch = (Switch) findViewById(R.id.follownotification);
        fnSwitch.setOnCheckedChangeListener(new lOnCheckedChangeListener());
    }

    /** Back from FollowActivity: the followed grid is built again from the stored keywords. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        recreate();
    }


    /**
     * Reacts only to user toggles of the notification switch, because programmatic changes happen
     * with the listener detached. It finds the topic from the title view rather than from the grid
     * position.
     */
    public class lOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
    {


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            try {

                TextView title = (TextView) findViewById(R.id.follownewstitle);
                // The key is the title text in lower case, so it depends on a topic having been
                // opened first.
                String topic = title.getText().toString().toLowerCase();


                NewsPrefrence newsPrefrence = new NewsPrefrence();

                String lang = newsPrefrence.getLanguage(gActivity.getBaseContext());


                String ltopic = "";
                final SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("nusepref",
                        Context.MODE_PRIVATE);

                Set<String> followedkeys = sharedPref.getStringSet("followed_keywords_with_notification", null);

                if (followedkeys == null)
                    followedkeys = new HashSet<String>();

                Set<String> followedkeywords = sharedPref.getStringSet("followed_keywords", null);

                if (followedkeywords == null)
                    followedkeywords = new HashSet<String>();


                // Turning the switch off unsubscribes from the messaging topic. The topic name is
                // the URL-encoded lower-case topic, with "+" turned into "%20", followed by the
                // language string, so "world cup" becomes "world%20cup" plus the language.
                if (!isChecked)
                {
                    String encoded = URLEncoder.encode(topic, "UTF-8");
                    encoded = encoded.replaceAll("\\+", "%20");

                    ltopic = encoded + lang;

                    FirebaseMessaging.getInstance().unsubscribeFromTopic(ltopic);
                    followedkeys.remove(topic);

                } else {
                    // Turning the switch on only records the topic in the notify set here.
                    followedkeys.add(topic);
                }


                final SharedPreferences.Editor editor = sharedPref.edit();
                // The token is read before clear() so that it can be written back as user_id.
                final String userId = new NewsPrefrence().GetToken(getApplicationContext());

                // clear() drops every other key in "nusepref", so after commit that file holds
                // only the two keyword sets and user_id.
                editor.clear();
                editor.putStringSet("followed_keywords", followedkeywords);
                editor.putStringSet("followed_keywords_with_notification", followedkeys);
                editor.putString("user_id", userId);

                // commit() writes synchronously on the calling thread and reports success, which
                // the code ignores.
                editor.commit();


                RestHelper restHelper = new RestHelper();
                // The sets are copied into lists for the server call, so the order of keywords
                // there follows set iteration.
                ArrayList<String> fNotifyKeys = new ArrayList<String>(followedkeys);
                ArrayList<String> fFollowedKeys = new ArrayList<String>(followedkeywords);
                // The general notification setting comes from the default preferences file, not
                // "nusepref", and reads as true when it was never set.
                Boolean bNotification = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("notifications_new_message", true);

                String country = newsPrefrence.getCountry(gActivity.getBaseContext());
                // Both the followed keywords and the notify keywords are sent together with the
                // user id, the general notification flag, the country and the language.
                restHelper.SaveToDBWithNotification(gActivity, userId, fFollowedKeys, fNotifyKeys, bNotification, country, lang);


            }
            catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }


}
