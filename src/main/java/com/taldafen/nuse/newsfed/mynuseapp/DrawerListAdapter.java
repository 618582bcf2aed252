package com.taldafen.nuse.newsfed.mynuseapp;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The drawer's rows: one title for each page of the main screen.
 */
public class DrawerListAdapter extends ArrayAdapter<CharSequence> {

    public DrawerListAdapter(Context context, List<CharSequence> titles) {
        super(context, android.R.layout.simple_list_item_1, titles);
    }
}
