/*
 * Applies the stored theme, then fills the group list by passing the query
 * id=<group>&start=0&rows=50 to RestHelper.getAllNewsFromGroup. The group comes from the GROUPID
 * extra. The Up button acts as Back.
 */
package com.taldafen.nuse.newsfed.mynuseapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public class NewsByGroupActivity extends AppCompatActivity {

    /*
        show all the news for the same group id
     */


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = (new NewsPrefrence()).getTheme(getApplicationContext());
        setTheme(theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsbygroup);

        setTitle(R.string.MoreCoverage);

        String groupId = getIntent().getStringExtra("GROUPID");


        String template = "id={1}&start=0&rows=50";


        try
        {
            // If the extra is missing, replace throws on null and the exception is swallowed, so
            // the template goes out with its {1} placeholder unchanged.
            template = template.replace("{1}",groupId);
        }
        catch (Exception ex) {}

        new RestHelper().getAllNewsFromGroup(this, R.id.grouplistitem, template);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
