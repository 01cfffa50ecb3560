/*
 * Opens CanaisJogosActivity with the login saved and checks the rows built from the games list and
 * what a click opens. It also checks how GameChannelHelper matches channel names. The last test
 * goes through the home: it taps the playlist button, saves a login in ChangePlaylistActivity,
 * resumes the home and expects five banner items.
 */
package com.example.unitv;

import static com.example.unitv.StubServers.saveLogin;
import static com.example.unitv.StubServers.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import app.banner.HomeBannerController;

import com.example.unitv.activities.CanaisJogosActivity;
import com.example.unitv.activities.ChangePlaylistActivity;
import com.example.unitv.activities.MainActivity;
import com.example.unitv.utils.GameChannelHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 and 12: games to channels, and the playlist login, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest extends StubServers {
    CanaisJogosActivity games;

    ListView openGames() throws Exception {
        ActivityController<CanaisJogosActivity> controller = Robolectric.buildActivity(CanaisJogosActivity.class);
        saveLogin(controller.get(), "demo");
        games = controller.setup().get();
        // The activity's content is a bare ListView, so it is the first child of
        // android.R.id.content.
        ListView list = (ListView) ((ViewGroup) games.findViewById(android.R.id.content)).getChildAt(0);
        // The adapter is set only after the worker thread's fetch, so the test waits for it.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    String open(String game) {
        GameChannelHelper.openGameFromJson(games, game);
        Intent player = shadowOf(games).getNextStartedActivity();
        // When no activity was started, the latest toast holds the helper's message, so one string
        // covers both outcomes.
        return player != null ? player.getStringExtra("EXTRA_NAME") : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void choosingAGameOpensItsChannelOrSaysThereIsNone() throws Exception {
        ListView list = openGames();
        assertEquals(2, list.getCount());
        assertEquals("Flamengo x Vasco  \u2022  Brasileir\u00e3o", list.getItemAtPosition(0));
        // The click only posts GameOpenRunnable, so the main looper is idled before the started
        // activity is read.
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent player = shadowOf(games).getNextStartedActivity();
        assertEquals("com.example.unitv.activities.LightPlayerActivity", player.getComponent().getClassName());
        // The player gets the channel's m3u8 URL and a .ts fallback, both built from base, user,
        // password and stream id 201.
        assertEquals("http://localhost:8090/live/demo/demo/201.m3u8", player.getStringExtra("EXTRA_URL"));
        assertEquals("http://localhost:8090/live/demo/demo/201.ts", player.getStringExtra("EXTRA_FALLBACK"));
        assertEquals("Premiere FC HD", player.getStringExtra("EXTRA_NAME"));
        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The second game matches no channel, so nothing starts and a toast explains why.
        assertNull(shadowOf(games).getNextStartedActivity());
        assertEquals("Nenhum canal encontrado para este jogo.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void channelsMatchByNormalisedNameListedChannelsFirstThenTheTeams() throws Exception {
        openGames();
        // Besides lowercasing and dropping spaces and punctuation, normalize folds these
        // misspellings to the channel's own spelling.
        assertEquals("premierefc", GameChannelHelper.normalize(" Premium FC! "));
        assertEquals("sportv2", GameChannelHelper.normalize("Sporv 2"));
        // equal names, a name holding the query, a query holding a name of 4 or more characters
        assertEquals("SporTV 2", open("{\"canais\":[{\"name\":\"sporv-2\"}]}"));
        assertEquals("Premiere FC HD", open("{\"canais\":[{\"title\":\"Premiere\"}]}"));
        assertEquals("ESPN", open("{\"canais\":[{\"nome\":\"ESPN Brasil\"}]}"));
        // A listed name that normalizes to nothing is skipped, and the next listed channel wins
        // before the teams are tried.
        assertEquals("SporTV 2", open("{\"canais\":[{\"nome\":\"!!\"},{\"nome\":\"SporTV 2\"}],\"time1\":\"Globo\",\"time2\":\"SP\"}"));
        // With no listed channels, the team names from times find the channel named after both
        // teams.
        assertEquals("Globo SP", open("{\"canais\":[],\"times\":{\"time1\":{\"nome\":\"Globo\"},\"time2\":{\"nome\":\"SP\"}}}"));
        // Text that is not JSON gives the helper's open-failure message.
        assertEquals("Nao foi possivel abrir este jogo.", open("not json"));
        // An empty login makes the lookup fail with the login message, even for a channel that
        // would otherwise match.
        saveLogin(games, "");
        assertEquals("Erro: Verifique seu login.", open("{\"canais\":[{\"nome\":\"ESPN\"}]}"));
    }

    @Test
    public void aLoginSavedThroughChangePlaylistMakesTheHomeLoad() throws Exception {
        // bannerItems is static and may hold an earlier test's result, so it is cleared for the
        // wait below to prove a new load.
        HomeBannerController.bannerItems = null;
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.btnOneTv).performClick();
        Intent change = shadowOf(home.get()).getNextStartedActivity();
        // Pausing the home makes the later resume rerun onResume, as a return to the home would.
        home.pause();
        ChangePlaylistActivity playlist = Robolectric.buildActivity(ChangePlaylistActivity.class, change).setup().get();
        ((EditText) playlist.findViewById(R.id.etBaseUrl)).setText("http://localhost:8090/");
        ((EditText) playlist.findViewById(R.id.etUsername)).setText("demo");
        ((EditText) playlist.findViewById(R.id.etPassword)).setText("demo");
        playlist.findViewById(R.id.btnSave).performClick();
        // The finishing screen and the stored password show that the click saved the login.
        assertTrue(playlist.isFinishing());
        assertEquals("demo", playlist.getSharedPreferences("UnitVPrefs", 0).getString("password", null));
        home.resume();
        waitFor(() -> HomeBannerController.bannerItems != null);
        // Five banner items come from the catalog the home loaded with the new login.
        assertEquals(5, HomeBannerController.bannerItems.size());
    }
}
