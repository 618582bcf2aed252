/*
 * Holds a topic string with the lQuery and lImageURL strings; followgridviewadapter reads only
 * topic.
 */
package com.taldafen.nuse.newsfed.mynuseapp;

class trendingtopic
{
    String topic;
    String lQuery;
    String lImageURL;
}
