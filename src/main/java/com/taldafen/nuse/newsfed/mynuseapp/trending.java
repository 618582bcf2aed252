/*
 * Groups trending topics with the Language and Country they belong to.
 */
package com.taldafen.nuse.newsfed.mynuseapp;

import java.util.List;

public class trending
{
    String Language;
    String Country;
    public List<trendingtopic> topics;

}
