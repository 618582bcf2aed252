/*
 * Binds followItem entries to rows that show the keyword, a checked or add icon and a follow
 * switch, and saves each toggle. getView builds the row from the item at the position. The switch
 * listener then edits the followed and with-notification keyword sets in the "nusepref"
 * preferences and rewrites that file. It marks the item, then sends the full lists with the
 * notification, country and language settings through RestHelper. Unfollowing also unsubscribes
 * from a Firebase Cloud Messaging topic built from the keyword and language.
 */
package com.taldafen.nuse.newsfed.mynuseapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class followadapter extends BaseAdapter {
    Context gContext;
    Activity gActivity;
    ArrayList<followItem> gFollowedItem;

    /**
     * Swaps the backing list without calling notifyDataSetChanged, so the caller must do that for
     * the list to redraw.
     */
    public void setNewsItems(ArrayList<followItem> pNewsItem) {
        gFollowedItem = pNewsItem;
    }

    /**
     * Only this constructor sets gActivity, which the switch listener needs to read the language
     * and country.
     */
    public followadapter(Context pContext,Activity pActivity,ArrayList<followItem> pNewsItem) {
        gActivity = pActivity;
        gContext = pContext;
        gFollowedItem = pNewsItem;
    }
    /**
     * Starts with an empty list, so getCount returns 0 until setNewsItems is called.
     */
    public followadapter(Context pContext) {
        gContext = pContext;
        gFollowedItem = new ArrayList<followItem>();
    }

    public int getCount() {
        return gFollowedItem.size();
    }

    public Object getItem(int position) {
        return gFollowedItem.get(position);
    }

    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        NewsPrefrence lNewsPrefrence = new NewsPrefrence();
        // The theme is compared with R.style.AppThemeNight to paint the row, text and image with
        // the night background; other themes keep the layout's own colours.
        int lTheme = lNewsPrefrence.getTheme(gContext.getApplicationContext());


        LayoutInflater inflater = (LayoutInflater) gContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.list_item, parent, false);
        if(lTheme== R.style.AppThemeNight) {
            row.setBackgroundColor(gContext.getResources().getColor(R.color.nightbackgroundprimary));
        }

        TextView rowItem = (TextView) row.findViewById(R.id.searched_text);
        if(lTheme== R.style.AppThemeNight) {
            rowItem.setBackgroundColor(gContext.getResources().getColor(R.color.nightbackgroundprimary));
        }

        ImageView rowImg = (ImageView) row.findViewById(R.id.follow_image);
        if(lTheme== R.style.AppThemeNight) {
            rowImg.setBackgroundColor(gContext.getResources().getColor(R.color.nightbackgroundprimary));
        }

        final Switch lFollowSwitch=(Switch)row.findViewById(R.id.followSwitch);



        // position must be a valid index into gFollowedItem, or get throws.
        final followItem lNewsItem = gFollowedItem.get(position);
        rowItem.setText(lNewsItem.FollowedText);
        if(lNewsItem.isFollowed){
            rowImg.setImageResource(R.drawable.checked);
        }else{
            rowImg.setImageResource(R.drawable.add);
        }

        // The checked state is set before the listener is attached, so binding the row does not
        // trigger a save.
        if(lNewsItem.isFollowed){
            lFollowSwitch.setChecked(true);
        }else {
            lFollowSwitch.setChecked(false);
        }

        lFollowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    NewsPrefrence pNewsPrefrence = new NewsPrefrence();
                    String pLanguage=pNewsPrefrence.getLanguage(gActivity.getBaseContext());




                    // Follow state lives in the private "nusepref" file, apart from the default
                    // preferences read below.
                    SharedPreferences sharedPrefs = row.getContext().getApplicationContext().getSharedPreferences("nusepref", Context.MODE_PRIVATE);
                    // Each key is null when it was never stored; the followed set is replaced by
                    // an empty set, while a null notification set is handled at each later use.
                    Set<String> lFollowedKeywordsSet = sharedPrefs.getStringSet("followed_keywords", null);
                    Set<String> lFollowedKeywordsSetWithNotification = sharedPrefs.getStringSet("followed_keywords_with_notification", null);
                    if(lFollowedKeywordsSet==null){
                        lFollowedKeywordsSet = new HashSet<String>();
                    }


                    // Keywords are trimmed and lowercased, so " Climate " and "climate" map to the
                    // same stored entry.
                    String selectedKeyword = lNewsItem.FollowedText.trim().toLowerCase();

                    if (!isChecked) {
                        // UnFollowed Item

                        String lSubscribeTopic= java.net.URLEncoder.encode(selectedKeyword, "UTF-8");
                        // URLEncoder writes spaces as '+', which is rewritten to "%20": "climate
                        // change" encodes to "climate+change", becomes "climate%20change", and the
                        // topic is that string followed by the language value.
                        lSubscribeTopic=lSubscribeTopic.replaceAll("\\+","%20");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(lSubscribeTopic+pLanguage);
                        lFollowedKeywordsSet.remove(selectedKeyword);

                        // The keyword is also dropped from the notification set, so an unfollowed
                        // keyword leaves both lists.
                        if(lFollowedKeywordsSetWithNotification!=null) {
                            lFollowedKeywordsSetWithNotification.remove(selectedKeyword);
                        }

                        Toast.makeText(row.getContext(), "Now Not Following " + lNewsItem.FollowedText, Toast.LENGTH_SHORT).show();

                    } else {
                        //Followed Item
                        lFollowedKeywordsSet.add(selectedKeyword);
                        Toast.makeText(row.getContext(), "Now Following " + lNewsItem.FollowedText, Toast.LENGTH_SHORT).show();
                    }

                    SharedPreferences.Editor editor = sharedPrefs.edit();



                    String pUserId = pNewsPrefrence.GetToken(row.getContext().getApplicationContext());

                    // clear() removes every key in "nusepref", so only the two sets and user_id,
                    // taken from GetToken, remain after commit.
                    editor.clear();
                    editor.putStringSet("followed_keywords_with_notification",lFollowedKeywordsSetWithNotification);
                    editor.putStringSet("followed_keywords", lFollowedKeywordsSet);
                    editor.putString("user_id",pUserId);
                    editor.commit();
                    // Updating the item makes the switch and icon show the new state when the row
                    // is rebuilt.
                    lNewsItem.isFollowed = isChecked;


                    RestHelper lRestHelper=new RestHelper();
                    ArrayList<String> followedkeywordlist = new ArrayList<>(lFollowedKeywordsSet);
                    // Notifications count as enabled when the default preference has never been
                    // set.
                    Boolean notificationenabled=PreferenceManager.getDefaultSharedPreferences(row.getContext().getApplicationContext()).getBoolean("notifications_new_message",true);
                    String country=pNewsPrefrence.getCountry(gActivity.getBaseContext());

                    // An empty list is sent instead of null when no notification set is stored.
                    ArrayList<String> followedkeywordsWithNotificationlist = null;
                    if(lFollowedKeywordsSetWithNotification!=null) {
                         followedkeywordsWithNotificationlist= new ArrayList<>(lFollowedKeywordsSetWithNotification);
                    }else{
                        followedkeywordsWithNotificationlist= new ArrayList<>();
                    }

                    // The full sets are sent, not only the changed keyword, so the server copy
                    // mirrors the local preferences.
                    lRestHelper.SaveToDBWithNotification(gActivity,pUserId, followedkeywordlist,followedkeywordsWithNotificationlist,notificationenabled,country,pLanguage);

                }catch (Exception ex)
                {
                    // Any exception is printed and swallowed; the switch keeps its new position
                    // even if saving stopped partway.
                    ex.printStackTrace();
                }
            }
        });

        return row;
    }

}
