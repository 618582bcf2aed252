/*
 * Shows the followed keywords as rows and, while the user types, adds the typed keyword as one
 * more row. onCreate builds the adapter from followItems(""), which gives only the followed
 * keywords. Each text change rebuilds the whole row list from the "followed_keywords" set and the
 * trimmed, lowercased text. For example, with "climate" followed and "Space" typed, the rows are
 * an unfollowed "space" first and then a followed "climate".
 */
package com.taldafen.nuse.newsfed.mynuseapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The followed keywords, switched on, and the keyword that the user types; a row's switch follows or
 * unfollows it.
 */
public class FollowActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the views created below are built with
        // it; "night" gives the night theme and any other value gives the day theme.
        setTheme((new NewsPrefrence()).getTheme(getApplicationContext()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);

        final ListView list = (ListView) findViewById(R.id.followlist);
        final followadapter adapter = new followadapter(this, this, followItems(""));
        list.setAdapter(adapter);

        EditText text = (EditText) findViewById(R.id.followtext);
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The list is rebuilt from the stored set on every change, so a keyword followed
                // through a row's switch shows as followed from the next keystroke on.
                adapter.setNewsItems(followItems(s.toString().trim().toLowerCase()));
                adapter.notifyDataSetChanged();
            }
        });
    }

    private ArrayList<followItem> followItems(String typed) {
        List<String> followed = new NewsPrefrence().getFollowedArticles(this);
        ArrayList<followItem> items = new ArrayList<followItem>();
        // The typed row is added only when something non-blank was typed and that keyword is not
        // already followed, so a keyword never shows twice. Because it is added first, it stays at
        // row 0 above the followed keywords.
        if (!typed.isEmpty() && !followed.contains(typed)) {
            items.add(new followItem(typed, false));
        }
        for (String keyword : followed) {
            items.add(new followItem(keyword, true));
        }
        return items;
    }
}
