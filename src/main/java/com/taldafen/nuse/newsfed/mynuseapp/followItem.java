package com.taldafen.nuse.newsfed.mynuseapp;

/**
 * A keyword row in FollowActivity and whether the user follows it.
 */
public class followItem {
    String FollowedText;
    boolean isFollowed;

    followItem(String pFollowedText, boolean pIsFollowed) {
        FollowedText = pFollowedText;
        isFollowed = pIsFollowed;
    }
}
