package com.example.unitv;

import static com.example.unitv.StubServers.DATA;
import static com.example.unitv.StubServers.saveLogin;
import static com.example.unitv.StubServers.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.banner.BannerFetcher;
import app.banner.HomeBannerController;
import app.banner.tmdb_fetch;

import com.example.unitv.activities.MainActivity;
import com.example.unitv.models.VodStream;
import com.example.unitv.utils.VodStreamCatalog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1 to 8: the home screen as the launcher opens it, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends StubServers {
    ActivityController<MainActivity> controller;
    MainActivity home;

    @Before
    public void resetShared() {
        HomeBannerController.bannerItems = null;
        HomeBannerController.cachedItems = null;
        HomeBannerController.currentStream = null;
        VodStreamCatalog.streams = Collections.emptyList();
    }

    void open(boolean login) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class);
        if (login) saveLogin(controller.get(), "demo");
        home = controller.setup().get();
        if (login) waitFor(() -> HomeBannerController.bannerItems != null);
    }

    String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String banner(int index) {
        return (String) HomeBannerController.cachedItems.get(index);
    }

    static VodStream stream(int id, String icon) {
        return new VodStream(id, "S" + id, icon, null, "mp4", null, "p", null, null, null, null, null, null, null);
    }

    @Test
    public void startOpensTheHomeWithEveryViewTheControllerLooksUp() throws Exception {
        open(false);
        assertSame(home.bannerHolder.root, ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0));
        int[] ids = {R.id.heroTitle, R.id.bannerText, R.id.heroMeta, R.id.imdbRow, R.id.heroPoster, R.id.heroOverlay,
                R.id.btnTrailer, R.id.resumeCard, R.id.btnQuickPlay, R.id.btnOneTv, R.id.btnTv, R.id.btnFilmes,
                R.id.btnSeries, R.id.btnContinue, R.id.tileFav, R.id.btnWa, R.id.resumeTitle, R.id.resumeProgress,
                R.id.resumeTime, R.id.resumeCover, R.id.homeDots, R.id.tileOverlay, R.id.ivHeroBackdrop,
                R.id.tileContinue, R.id.tileTv, R.id.tileLive, R.id.tileSeries};
        for (int id : ids) assertNotNull("view " + id, home.findViewById(id));
    }

    @Test
    public void bannerShowsFiveStreamsWithImagesAdvancingEveryEightSecondsAndWrapping() throws Exception {
        open(true);
        assertEquals("Amor em Paris", text(R.id.heroTitle));
        assertEquals("Uma pintora reencontra um antigo amor.", text(R.id.bannerText));
        assertEquals("Romance  \u2022  01:50:00  \u2022  2021", text(R.id.heroMeta));
        assertEquals(View.GONE, home.findViewById(R.id.imdbRow).getVisibility());
        assertEquals(101, home.bannerStreamId);
        LinearLayout dots = home.findViewById(R.id.homeDots);
        assertEquals(5, dots.getChildCount());
        assertSame(home.getDrawable(R.drawable.home_dot_active).getConstantState(), dots.getChildAt(0).getBackground().getConstantState());
        assertSame(home.getDrawable(R.drawable.home_dot_inactive).getConstantState(), dots.getChildAt(1).getBackground().getConstantState());
        // 104 has no image and is skipped; after the last item the first comes back
        for (String title : new String[] {"Truco Paraguaio 2023", "O Grande Jogo", "Noite Fria", "\u00daltimo Trem", "Amor em Paris"}) {
            idleFor(8000);
            assertEquals(title, text(R.id.heroTitle));
        }
        // empty parts leave no separator
        HomeBannerController.showBannerItem(home, 3);
        assertEquals("Drama  \u2022  2020", text(R.id.heroMeta));
        HomeBannerController.showBannerItem(home, 4);
        assertEquals("A\u00e7\u00e3o  \u2022  01:35:00", text(R.id.heroMeta));
        // a home made again, as on rotation, keeps advancing its own banner
        controller.recreate();
        home = controller.get();
        waitFor(() -> text(R.id.heroTitle).equals("Amor em Paris"));
        idleFor(8000);
        assertEquals("Truco Paraguaio 2023", text(R.id.heroTitle));
    }

    @Test
    public void pickScansAtMostLimitAndTheBannerFallsBackToTheFirstFive() throws Exception {
        open(false);
        List<VodStream> streams = new ArrayList<>();
        for (int i = 1; i <= 7; i++) streams.add(stream(i, i == 2 ? "" : null));
        streams.add(stream(8, "x.png"));
        assertEquals(Collections.emptyList(), home.pickStreams(7, 5, streams));
        assertEquals(1, home.pickStreams(8, 5, streams).size());
        streams.remove(7);
        home.vodStreams = streams;
        HomeBannerController.loadBannerItems(home);
        assertEquals(streams.subList(0, 5), HomeBannerController.bannerItems);
    }

    @Test
    public void aStreamWithoutPlotGetsTheTmdbOverviewSearchedByTitleAndYear() throws Exception {
        open(true);
        // empty plot and no year: the year comes from the title, so the 2023 film is found
        HomeBannerController.showBannerItem(home, 1);
        waitFor(() -> text(R.id.bannerText).startsWith("Dois amigos"));
        // the text "null" counts as no plot
        HomeBannerController.showBannerItem(home, 2);
        waitFor(() -> text(R.id.bannerText).startsWith("Um t\u00e9cnico"));
        new tmdb_fetch(home, "Truco Paraguaio (2015)", "").run();
        waitFor(() -> text(R.id.bannerText).startsWith("Um document\u00e1rio"));
        // a year outside 1900..2099 is stripped from the query and not sent
        new tmdb_fetch(home, "Truco Paraguaio 1850", null).run();
        waitFor(() -> text(R.id.bannerText).startsWith("Dois amigos"));
    }

    @Test
    public void tilesGetTheQuickTileAndStartTheServerBannerFetch() throws Exception {
        open(false);
        idleFor(300);
        for (int id : new int[] {R.id.tileContinue, R.id.tileTv, R.id.tileLive, R.id.tileSeries, R.id.tileFav}) {
            assertSame(home.getDrawable(R.drawable.home_quick_tile).getConstantState(),
                    home.findViewById(id).getBackground().getConstantState());
        }
        waitFor(() -> HomeBannerController.cachedItems != null);
        assertTrue(banner(0).startsWith("https://media.example/ibochrome/img/banner1.png?v="));
        assertTrue(banner(1).startsWith("https://media.example/ibochrome/img/banner2.png?v="));
    }

    @Test
    public void bannerJsonListThenItsSingleKeyThenTheDefaultImage() throws Exception {
        open(false);
        Path json = DATA.resolve("media/ibochrome/api/banner.json");
        String served = Files.readString(json);
        try {
            Files.writeString(json, "{\"banners\":[{\"name\":\"no file\"}],\"banner\":\"img/banner2.png\"}");
            fetch();
            assertEquals(1, HomeBannerController.cachedItems.size());
            assertTrue(banner(0).contains("/img/banner2.png?v="));
            Files.delete(json);
            fetch();
            assertTrue(banner(0).startsWith("https://media.example/ibochrome/img/destaque.png?v="));
            // a second fetch leaves one rotation, one banner every four seconds
            Files.writeString(json, "{\"banners\":[" + "{\"file\":\"img/banner1.png\"},".repeat(4) + "{\"file\":\"x\"}]}");
            idleFor(2000);
            awaitWorkers();
            fetch();
            fetch();
            idleFor(4000);
            assertEquals(2, HomeBannerController.pendingIndex);
        } finally {
            Files.writeString(json, served);
        }
        fetch();
        assertEquals(2, HomeBannerController.cachedItems.size());
        // shown in the backdrop in turn, the next one scheduled, wrapping after the last
        assertEquals(1, HomeBannerController.pendingIndex);
        assertTrue(HomeBannerController.tileHandler.hasCallbacks(HomeBannerController.tileRunnable));
        HomeBannerController.tileRunnable.run();
        assertEquals(0, HomeBannerController.pendingIndex);
    }

    void fetch() {
        new BannerFetcher(home).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resumeCardShowsTheNewestProgressAndIsRedrawnWhenTheHomeComesBack() throws Exception {
        open(false);
        assertEquals("Nenhum conte\u00fado em andamento", text(R.id.resumeTitle));
        assertEquals("0:00", text(R.id.resumeTime));
        home.getSharedPreferences("vod_resume", 0).edit().putLong("vod_105", 90000).putLong("vod_dur_105", 120000)
                .putLong("vod_time_105", 2000).commit();
        saveLogin(home, "demo");
        controller.pause().resume();
        waitFor(() -> HomeBannerController.bannerItems != null);
        assertCard("Noite Fria", 75, "1:30");
        // a newer series entry wins; an older or a finished one does not
        series(3725000, 3000);
        assertCard("S\u00e9rie X", 50, "1:02:05");
        series(3725000, 1000);
        assertCard("Noite Fria", 75, "1:30");
        series(7450000, 3000);
        assertCard("Noite Fria", 75, "1:30");
    }

    void series(long positionMs, long updatedAt) {
        home.getSharedPreferences("series_continue", 0).edit().putString("order", "[\"7\"]").putString("s_7",
                "{\"positionMs\":" + positionMs + ",\"durationMs\":7450000,\"episodeId\":\"55\",\"episodeTitle\":\"\","
                        + "\"seriesName\":\"S\u00e9rie X\",\"updatedAt\":" + updatedAt + "}").commit();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void assertCard(String title, int percent, String time) {
        assertEquals(title, text(R.id.resumeTitle));
        assertEquals(percent, ((ProgressBar) home.findViewById(R.id.resumeProgress)).getProgress());
        assertEquals(time, text(R.id.resumeTime));
    }

    Intent click(int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    void assertOpens(int id, String activity, String extra, Object value) {
        Intent i = click(id);
        assertEquals("com.example.unitv.activities." + activity, i.getComponent().getClassName());
        if (extra != null) assertEquals(value, i.getExtras().get(extra));
    }

    @Test
    public void buttonsOpenTheirScreensWithTheirExtras() throws Exception {
        open(false);
        assertNull("no banner stream yet", click(R.id.btnTrailer));
        assertNull("nothing to resume", click(R.id.resumeCard));
        assertOpens(R.id.btnTv, "FilmesActivity", null, null);
        assertOpens(R.id.btnFilmes, "FilmesActivity", "extra_vod_category_id", "recent");
        assertOpens(R.id.btnContinue, "FilmesActivity", "extra_vod_category_id", "recent");
        assertOpens(R.id.btnSeries, "SeriesActivity", "extra_series_category_id", "recent");
        assertOpens(R.id.btnQuickPlay, "CanaisJogosActivity", null, null);
        assertOpens(R.id.tileFav, "CanaisJogosActivity", null, null);
        assertOpens(R.id.btnOneTv, "ChangePlaylistActivity", null, null);
        assertOpens(R.id.btnWa, "ChangePlaylistActivity", null, null);
        home.getSharedPreferences("vod_resume", 0).edit().putLong("vod_105", 90000).putLong("vod_dur_105", 120000).commit();
        saveLogin(home, "demo");
        controller.pause().resume();
        waitFor(() -> HomeBannerController.bannerItems != null);
        assertOpens(R.id.btnTrailer, "FilmeDetalhesActivity", "extra_vod_id", 101);
        assertOpens(R.id.resumeCard, "VodPlayerActivity", "extra_vod_id", 105);
        series(3725000, System.currentTimeMillis() + 60000);
        assertOpens(R.id.resumeCard, "SeriesPlayerActivity", "extra_ep_id", 55);
    }

    @Test
    public void backShowsTheExitDialogWhoseCancelClosesItAndWhoseExitLeaves() throws Exception {
        open(false);
        home.onBackPressed();
        Dialog dialog = home.currentDialog;
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnExitCancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(home.currentDialog);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        dialog = home.currentDialog;
        dialog.findViewById(R.id.btnExitConfirm).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(home.isFinishing());
    }
}
