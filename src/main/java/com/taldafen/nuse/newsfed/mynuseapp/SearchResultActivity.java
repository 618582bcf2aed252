/*
 * Lists the news matching the query that the search intent carries, titled with that query, in the
 * same layout NewsByGroupActivity uses. The query is URL-encoded here, and RestHelper fills the
 * paging and language placeholders and loads the first page, with the row count taken from the
 * user's news count setting.
 */
package com.taldafen.nuse.newsfed.mynuseapp;

import android.app.SearchManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Lists the news that match the query that the action bar's search sends.
 */
public class SearchResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme((new NewsPrefrence()).getTheme(getApplicationContext()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsbygroup);

        // The query is encoded before it goes into the template, because searchNews does not
        // encode its param.
        String query = getIntent().getStringExtra(SearchManager.QUERY);
        setTitle(query);
        // There is no {2} placeholder, so results are filtered by language only, not by country.
        String param = "aSearchText=" + RestHelper.encode(query) + "&Language={3}&start={0}&rows={1}";
        new RestHelper().searchNews(this, findViewById(android.R.id.content), R.id.grouplistitem, param, 0,
                new NewsPrefrence().getNumberOfNews(this), "search");
    }
}
