package com.taldafen.nuse.newsfed.mynuseapp;

import java.util.List;

/**
 * The news server's categories for one Language and Country. The first four are the fixed tabs.
 */
public class newscategories
{
    String Language;
    String Country;
    List<newscategory> AvailableCategories;

    static class newscategory
    {
        String Category;
        String LocaleLabel;
    }
}
