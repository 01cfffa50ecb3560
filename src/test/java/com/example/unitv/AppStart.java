/*
 * Runs the app under Robolectric at a landscape 960x540 size with native graphics, so views draw
 * to a real bitmap. It starts the local servers and launches MainActivity. It taps the playlist
 * button and fills and saves the login in the activity that tap started. It then pauses and
 * resumes the home so onResume sees the new login. After waiting for banner items and letting
 * worker results arrive, it prints the home's texts at three points and saves a PNG of the window.
 */
package com.example.unitv;

import static com.example.unitv.StubServers.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.banner.HomeBannerController;

import com.example.unitv.activities.ChangePlaylistActivity;
import com.example.unitv.activities.MainActivity;
import com.squareup.picasso.PicassoProvider;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, not a test: starts the stand-ins, opens the home as the launcher
 * does, saves the stand-in panel's login through "Trocar playlist" as a user would, then prints
 * what the home shows and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServers.start();
        // The host's part: a device creates the manifest's provider, Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup runs create, start and resume, so the first onResume already runs with whatever
        // login was saved before, possibly none.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity home = controller.get();
        show(home, "home as opened");
        home.findViewById(R.id.btnOneTv).performClick();
        // Robolectric records the started intent instead of launching it, so the playlist screen
        // is built here from that intent.
        ChangePlaylistActivity playlist = Robolectric.buildActivity(ChangePlaylistActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) playlist.findViewById(R.id.etBaseUrl)).setText(System.getProperty("panel", "http://localhost:8090"));
        ((EditText) playlist.findViewById(R.id.etUsername)).setText(System.getProperty("user", "demo"));
        ((EditText) playlist.findViewById(R.id.etPassword)).setText(System.getProperty("password", "demo"));
        playlist.findViewById(R.id.btnSave).performClick();
        // Pausing and resuming reruns onResume, which now finds a different login and starts the
        // catalog load.
        controller.pause().resume();
        waitFor(() -> HomeBannerController.bannerItems != null);
        settle();
        show(home, "home after saving the login");
        // Advances the main looper clock by eight seconds, so posts delayed up to that long run
        // before the third print.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        settle();
        show(home, "8 s later");
        View screen = home.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/home.png");
    }

    /** Lets the worker threads (TMDB, banners, images) deliver. */
    static void settle() throws InterruptedException {
        // Thirty rounds of 50 ms idle plus 50 ms sleep take about three seconds. Sleeping lets
        // worker threads finish, and idling runs what they posted to the main looper.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    static void show(MainActivity home, String when) {
        System.out.println("== " + when);
        for (int id : new int[] {R.id.heroTitle, R.id.heroMeta, R.id.bannerText, R.id.resumeTitle, R.id.resumeTime}) {
            TextView view = home.findViewById(id);
            System.out.println("  " + home.getResources().getResourceEntryName(id) + ": " + view.getText());
        }
        System.out.println("  dots: " + ((LinearLayout) home.findViewById(R.id.homeDots)).getChildCount()
                + ", server banners: " + HomeBannerController.cachedItems);
    }
}
