/*
 * Holds a newspaper's name, banner image and URL as strings.
 */
package com.taldafen.nuse.newsfed.mynuseapp;

class newspaper
{
    String newspapername;
    String newspaperbannerimage;
    String  newspaperurl;


}
