/*
 * Fills a grid of trending topics, each cell showing the topic name, its first letter and an image
 * loaded with Glide. A topic whose uppercased text contains "ADDNEWITEM" is drawn instead as a
 * centred plus icon labelled with the follow string. Every cell gets the night background on the
 * text, image and row when the night theme is active.
 */
package com.taldafen.nuse.newsfed.mynuseapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class followgridviewadapter extends BaseAdapter
{
    Context gContext;
    View gRootView;
ArrayList<trendingtopic> gFollowedItem;
    ListView lListView;
    Activity gActivity;

    followgridviewadapter(View pRootView,Activity pActivity,ListView pListView,ArrayList<trendingtopic> pFollowedItem)
    {
        gFollowedItem =pFollowedItem;
        gContext = pRootView.getContext();
        gRootView=pRootView;
        lListView=pListView;
        gActivity=pActivity;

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
        int lTheme = lNewsPrefrence.getTheme(gContext.getApplicationContext());

        trendingtopic lTrendingtopicItem = gFollowedItem.get(position);
        // The topic is uppercased once and used for the placeholder match, the label and the
        // initial; the image file name lowercases it again.
        String lKeyword=lTrendingtopicItem.topic.toUpperCase();


        LayoutInflater inflater = (LayoutInflater) gContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);



        View row = inflater.inflate(R.layout.myfollowedlayout, parent, false);
        if(lTheme== R.style.AppThemeNight) {
            row.setBackgroundColor(gContext.getResources().getColor(R.color.nightbackgroundprimary));
        }

        TextView rowChar = (TextView) row.findViewById(R.id.myfollowedarticletext);
        if(lTheme== R.style.AppThemeNight) {
            rowChar.setBackgroundColor(gContext.getResources().getColor(R.color.nightbackgroundprimary));
        }

        ImageView rowImg =  (ImageView) row.findViewById(R.id.myfollowedarticleimage);
        if(lTheme== R.style.AppThemeNight) {
            rowImg.setBackgroundColor(gContext.getResources().getColor(R.color.nightbackgroundprimary));
        }

        TextView rowText = (TextView) row.findViewById(R.id.myfollowedarticlename);

        // placeholder entry that opens the "follow" action
        if(lKeyword.contains("ADDNEWITEM")){
            // The match uses contains, not equals, on the uppercased text, so any topic holding
            // that text in any letter case becomes the placeholder.
            rowText.setText(gContext.getText(R.string.follow));
            rowImg.setVisibility(View.VISIBLE);
            rowChar.setVisibility(View.GONE);
            rowImg.setBackgroundResource(R.drawable.plus);
            // The plus icon gets a fixed 150 by 150 size and horizontal centring, and the
            // initial-letter view is hidden.
            rowImg.getLayoutParams().height = 150;
            rowImg.getLayoutParams().width = 150;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rowImg.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
rowImg.setLayoutParams(params);
        }else{


            rowImg.setVisibility(View.VISIBLE);

            // The file name is the topic with spaces removed, e.g. "New York" becomes "NEW YORK",
            // then "newyork", giving gImageBaseURL + "newyork.png"; a failed load shows no error
            // drawable.
            Glide
                    .with(gContext)
                    .load(NewsPrefrence.gImageBaseURL+lKeyword.trim().toLowerCase().replace(" ","")+".png")
                    .centerCrop()
                    .error((Drawable)null)
                    .into(rowImg);



            // The topic must be non-empty, since substring(0, 1) throws on an empty string.
            rowChar.setText(lKeyword.substring(0, 1));
            rowText.setText(lKeyword);


        }

        return row;
    }
}
