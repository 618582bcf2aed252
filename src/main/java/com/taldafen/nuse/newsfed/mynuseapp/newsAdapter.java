/*
 * Turns newsItem entries into article rows with the title, publication, URL, age, a publication
 * icon, an optional article image, and share and more-coverage buttons. getView fills the texts
 * and loads both images with Glide. It hides an image view when its load fails and hides the
 * article image when there is no URL. Share sends the article URL through a chooser, and
 * more-coverage opens NewsByGroupActivity for the item's group and is shown only for mid-range
 * scores. The night theme paints several containers dark; any other theme ends with a white row.
 */
package com.taldafen.nuse.newsfed.mynuseapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public class newsAdapter extends BaseAdapter {


    Context gContext;
    ArrayList<newsItem> gNewsItem;


    /**
     * Swaps the list without notifying, so the caller must call notifyDataSetChanged.
     */
    public void setNewsItems(ArrayList<newsItem> pNewsItem) {
        gNewsItem = pNewsItem;
    }

    public newsAdapter(Context pContext, ArrayList<newsItem> pNewsItem) {
        gContext = pContext;
        gNewsItem = pNewsItem;
    }
    /**
     * gNewsItem stays null here, so setNewsItems must run before the adapter is attached, or
     * getCount throws.
     */
    public newsAdapter(Context pContext) {
        gContext = pContext;
    }

    public int getCount() {
        return gNewsItem.size();
    }

    public Object getItem(int position) {
        return gNewsItem.get(position);
    }

    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {


        NewsPrefrence lNewsPrefrence = new NewsPrefrence();
        int lTheme = lNewsPrefrence.getTheme(gContext.getApplicationContext());

        LayoutInflater inflater = (LayoutInflater) gContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);




        View row = inflater.inflate(R.layout.mytextlayout, parent, false);
        final newsItem lNewsItem = gNewsItem.get(position);
        final  ImageView sharebutton = (ImageView) row.findViewById(R.id.mynewsShare);
        final  ImageView morecoveragebutton = (ImageView) row.findViewById(R.id.morecoverage);
        final  ImageView lNewspaperIcon = (ImageView) row.findViewById(R.id.newspapericon);

        final TextView lNewsText = (TextView) row.findViewById(R.id.text1);
        final TextView lPublicationName = (TextView) row.findViewById(R.id.text2);
        final ImageView lNewsImage = (ImageView) row.findViewById(R.id.imageview);
        final TextView lNewsUrl = (TextView) row.findViewById(R.id.txturl);
        final TextView lNewsAge = (TextView) row.findViewById(R.id.txtage);
        LinearLayout lImageWrapper=(LinearLayout)row.findViewById(R.id.imagewrapper) ;
            // Under the night theme the image wrapper, row, article image and text container all
            // get the dark background; the white background for other themes is applied at the
            // end.
            if(lTheme== R.style.AppThemeNight) {
                lImageWrapper.setBackgroundColor(gContext.getResources().getColor(R.color.nightbackgroundprimary));
            }

        if(lTheme== R.style.AppThemeNight) {
            row.setBackgroundColor(gContext.getResources().getColor(R.color.nightbackgroundprimary));
        }

        if(lTheme== R.style.AppThemeNight) {
            lNewsImage.setBackgroundColor(gContext.getResources().getColor(R.color.nightbackgroundprimary));
        }

        LinearLayout lnewsTextView=(LinearLayout)row.findViewById(R.id.newstextview);

        if(lTheme== R.style.AppThemeNight) {
            lnewsTextView.setBackgroundColor(gContext.getResources().getColor(R.color.nightbackgroundprimary));
        }
            // A failure anywhere in binding is printed, and the row is still returned with
            // whatever was filled so far.
            try {

                lNewsText.setText(lNewsItem.Title);
                lPublicationName.setText(lNewsItem.PublicationName);
                lNewsUrl.setText(lNewsItem.NewsURL);
                lNewsAge.setText(lNewsItem.NewsAge);

                // Dots and spaces are dropped from the publication name, e.g. "Daily News.net"
                // gives mIconBase + "DailyNewsnet.jpg". A null PublicationName gives ".jpg", which
                // fails to load and hides the icon.
                String lPublication=(lNewsItem.PublicationName == null ? "" : lNewsItem.PublicationName).replace(".","");
                lPublication=lPublication.replace(" ","");
                String imageUrl = RestHelper.mIconBase+lPublication+".jpg";

                Glide
                        .with(gContext)
                        .load(imageUrl)
                        .centerCrop()
                        .error(R.drawable.noimage)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            // Returning false lets Glide still show the noimage error drawable,
                            // but the icon view is hidden on failure, so no broken icon shows.
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                lNewspaperIcon.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(lNewspaperIcon);

                // The button stays only for scores 2 through 15; for example, 1 and 16 hide it,
                // while 2 and 15 keep it.
                if(lNewsItem.NewsScore>15 || lNewsItem.NewsScore<2){
                    morecoveragebutton.setVisibility(View.GONE);

                }


                // A missing image URL hides the article image outright, so no load is attempted.
                if (lNewsItem.ImageURL != null) {

                    if(lNewsImage!=null) {
                        Glide
                                .with(gContext)
                                .load(lNewsItem.ImageURL)
                                .centerCrop()
                                .error(R.drawable.noimage)
                                .listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        // On a failed load the article image is hidden, so the row
                                        // collapses to text.
                                        lNewsImage.setVisibility(View.GONE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .into(lNewsImage);
                    }
                }else{
                    lNewsImage.setVisibility(View.GONE);
                }


                // The click handler is attached only when both Title and NewsURL exist; otherwise
                // the button stays visible with no action.
                if (sharebutton != null && lNewsItem.Title!=null && lNewsItem.NewsURL!=null) {
                    sharebutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The shared text is the article URL followed by a fixed app line.
                                String urlToShare = lNewsItem.NewsURL + " " + " Shared Using News Federation App http://sharedapp.example";
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, urlToShare);
                                // The chooser lets the user pick the target app; failure to start
                                // it is only logged.
                                gContext.startActivity(Intent.createChooser(shareIntent, "Share Via"));

                            } catch (Exception ex) {
                                Log.d(ex.getMessage(), ex.toString());
                            }

                        }
                    });

                }

                // This button may already be GONE because of its score, and it still gets a
                // handler under the same Title and URL condition.
                if (morecoveragebutton != null && lNewsItem.Title!=null && lNewsItem.NewsURL!=null) {
                    morecoveragebutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent lIntent = new Intent(gContext, NewsByGroupActivity.class);
                                // The group id travels as the "GROUPID" extra that
                                // NewsByGroupActivity receives.
                                lIntent.putExtra("GROUPID", lNewsItem.NewsGroupId);
                                gContext.startActivity(lIntent);
                            } catch (Exception ex) {
                                Log.d(ex.getMessage(), ex.toString());
                            }

                        }
                    });

                }
            } catch (Exception e) {
                System.out.println(e.getLocalizedMessage());
            }

        // This runs after the try block, so non-night rows turn white even when binding failed
        // partway.
        if(lTheme!= R.style.AppThemeNight) {
            row.setBackgroundColor(Color.WHITE);
        }
        return row;
    }
}
