/*
 * Plain news record whose compareTo calls compareTo on the other item's NewsDate, so a null date
 * on either item throws NullPointerException.
 */
package com.taldafen.nuse.newsfed.mynuseapp;

import java.util.Date;

public class newsItem implements Comparable  {

    String Title;
    int NewsScore;
    String PublicationName;
    String NewsAge;
    String NewsURL;
    String ImageURL;
    String NewsGroupId;
    Date NewsDate;

    // newest first
    @Override
    public int compareTo(Object another) {
        return ((newsItem)another).NewsDate.compareTo(NewsDate);
    }
}
