package com.taldafen.nuse.newsfed.mynuseapp;

/**
 * State of the running session.
 */
public class NewsSession {

    /** The newspapers that the news lists are limited to: none is chosen, so the list is empty. */
    public static String getNewsPapers() {
        return "";
    }
}
