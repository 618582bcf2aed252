package com.taldafen.nuse.newsfed.mynuseapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.taldafen.nuse.newsfed.newsserver.NewsServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a user does, with Robolectric as the host: the news server stand-in on
 * 127.0.0.1, then MainActivity, whose first-start dialog gets the option -Dchoice=N (0 by default).
 * Prints the tabs and the first rows, and writes target/start.png. Not part of the test suite:
 * run it with mvn -q test -Dtest=StartApp (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        NewsServer server = new NewsServer(0);
        RestHelper.mBaseURL = "http://127.0.0.1:" + server.getPort() + "/";
        RestHelper.mIconBase = RestHelper.mBaseURL + "icons/";
        NewsPrefrence.gImageBaseURL = RestHelper.mBaseURL + "images/";

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ViewGroup options = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radiogroup);
        RadioGroup group = (RadioGroup) options.getChildAt(options.getChildCount() - 1);
        group.check(Integer.parseInt(System.getProperty("choice", "0")));
        idle();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab " + i + ": " + tabs.getTabAt(i).getText());
        }
        ListView list = activity.findViewById(R.id.mynewslist);
        for (int i = 0; i < Math.min(5, list.getCount()); i++) {
            newsItem item = (newsItem) list.getItemAtPosition(i);
            System.out.println("row " + i + ": " + item.Title + " | " + item.PublicationName + " | " + item.NewsAge);
        }

        // images arrive from the news server on Glide's threads
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(20);
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
