/*
 * Drives FilmesActivity with the panel login saved and checks the films screen through the
 * fragment's lists and the adapters' items. Before setup, open seeds favourites 102 and 107 and a
 * resume position for 105. It then waits until seven categories appear: four virtual ones and the
 * panel's three. Each test then clicks rows or header buttons and reads the grid.
 */
package com.example.unitv;

import static com.example.unitv.StubServers.saveLogin;
import static com.example.unitv.StubServers.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import adapters.MoviesAdapter;

import app.movies.FilmesFragment;

import com.example.unitv.activities.FilmesActivity;
import com.example.unitv.models.VodCategory;
import com.example.unitv.models.VodStream;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Jobs 9 and 10: the films screen, against the panel stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FilmesTest extends StubServers {
    FilmesActivity activity;
    FilmesFragment fragment;

    void open(String categoryExtra) throws Exception {
        // The pending category id is static, so it is cleared first to keep an earlier test from
        // steering this one.
        FilmesFragment.Companion.setPendingCategoryId(null);
        Intent intent = new Intent().putExtra("extra_vod_category_id", categoryExtra);
        ActivityController<FilmesActivity> controller = Robolectric.buildActivity(FilmesActivity.class, intent);
        // The preferences are written before setup so the fragment's first load already reads
        // them.
        saveLogin(controller.get(), "demo");
        controller.get().getSharedPreferences("favorites", 0).edit().putStringSet("vod_ids", Set.of("102", "107")).commit();
        // This vod_resume entry is what places movie 105 under Continuar Assistindo.
        controller.get().getSharedPreferences("vod_resume", 0).edit().putLong("vod_105", 1000).commit();
        activity = controller.setup().get();
        fragment = (FilmesFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The catalog loads off the main thread, so the test polls for the full list instead of
        // asserting at once.
        waitFor(() -> fragment.getCategories().size() == 7);
    }

    List<VodStream> grid() {
        return ((MoviesAdapter) fragment.rvFilmes.getAdapter()).getItems();
    }

    List<Integer> ids(List<VodStream> streams) {
        List<Integer> ids = new ArrayList<>();
        for (VodStream s : streams) ids.add(s.getStreamId());
        return ids;
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        for (VodCategory c : fragment.getCategories()) names.add(c.getCategoryName());
        return names;
    }

    /**
     * Measures and lays out the list so RecyclerView creates holders; without a layout,
     * findViewHolderForAdapterPosition returns null.
     */
    void choose(int row) {
        RecyclerView list = fragment.rvCategorias;
        list.measure(0, 0);
        list.layout(0, 0, 300, 2000);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    @Test
    public void categoriesListedAndEachFiltersTheGrid() throws Exception {
        open(null);
        // The four virtual categories come first, followed by the panel's categories in their
        // loaded order.
        assertEquals(List.of("Favoritos", "Todos os Filmes", "Continuar Assistindo", "Recentes Adicionados", "Drama",
                "Com\u00e9dia", "A\u00e7\u00e3o"), names());
        // without an extra the first category is shown
        assertEquals(List.of(102, 107), ids(grid()));
        // Row 1 lists every movie: the seven of the panel's catalog.
        choose(1);
        assertEquals(7, grid().size());
        choose(2);
        assertEquals("the key the home's card reads", List.of(105), ids(grid()));
        // Row 4 is the first panel category. Its movies 101, 104 and 105 also give its count of 3.
        choose(4);
        assertEquals(List.of(101, 104, 105), ids(grid()));
        assertEquals(3, fragment.getCategories().get(4).getCount());
        // a favourite added elsewhere shows when the screen comes back
        choose(0);
        // Favourites change behind the screen, and onResume must reread them for the grid to show
        // only 101.
        activity.getSharedPreferences("favorites", 0).edit().putStringSet("vod_ids", Set.of("101")).commit();
        fragment.onResume();
        assertEquals(List.of(101), ids(grid()));
    }

    @Test
    public void recentFromTheHomeOpensRecentesOnceOnly() throws Exception {
        open("recent");
        // The "recent" extra selects Recentes and clears the pending id, so the choice is not
        // applied a second time.
        assertEquals("recent", fragment.getSelectedCategory().getCategoryId());
        assertNull(FilmesFragment.Companion.getPendingCategoryId());
        assertSame(fragment.getCategories().get(3), FilmesFragment.Companion.findCategoryById("recent", fragment.getCategories()));
        assertNull(FilmesFragment.Companion.findCategoryById("missing", fragment.getCategories()));
        // the view made again, as on a return from the back stack, gets its list and the extra back
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals(7, fragment.rvCategorias.getAdapter().getItemCount());
        assertNull(FilmesFragment.Companion.getPendingCategoryId());
        // the fallback of "recent" is the releases category, then cinema; a plain id finds itself
        List<VodCategory> categories = List.of(new VodCategory("favorites", "Favoritos", -1),
                new VodCategory("9", "Cinema", 2), new VodCategory("7", "Lan\u00e7amentos 2024", 3));
        assertSame(categories.get(2), FilmesFragment.Companion.findFallbackCategory("recent", categories));
        assertSame(categories.get(1), FilmesFragment.Companion.pickCategory(categories, "cinema"));
        assertSame(categories.get(1), FilmesFragment.Companion.resolveCategory("9", categories));
    }

    @Test
    public void recentesKeepsThirtyDaysNewestFirstAtMost120() throws Exception {
        open(null);
        // Builds 128 streams. One is 31 days old, in seconds, and one is unparseable. 125 are in
        // milliseconds, a minute apart back from now. One is a minute in the future, in seconds.
        List<VodStream> streams = new ArrayList<>();
        long now = System.currentTimeMillis();
        streams.add(stream(1, String.valueOf(now / 1000 - 31 * 86400)));
        streams.add(stream(2, "garbage"));
        for (int i = 0; i < 125; i++) streams.add(stream(100 + i, String.valueOf(now - i * 60000L)));
        streams.add(stream(3, String.valueOf(now / 1000 + 60)));
        fragment.setAllStreams(streams);
        fragment.applyCategory(fragment.getCategories().get(3));
        // 126 streams fall within thirty days, and the newest 120 are kept, so the old and the
        // unparseable streams drop out.
        assertEquals(120, grid().size());
        // Stream 3 is a minute ahead, so newest-first puts it before 100, added now, and 101,
        // added a minute ago.
        assertEquals(List.of(3, 100, 101), ids(grid().subList(0, 3)));
        // A seconds value is scaled by 1000, a milliseconds value is kept after trimming spaces,
        // and null gives 0.
        assertEquals(1_700_000_000_000L, FilmesFragment.Companion.parseTimestampMs("1700000000"));
        assertEquals(1_700_000_000_000L, FilmesFragment.Companion.parseTimestampMs(" 1700000000000 "));
        assertEquals(0L, FilmesFragment.Companion.parseTimestampMs(null));
    }

    static VodStream stream(int id, String addedAt) {
        // Only id, name, extension and added time are set; all other fields stay null.
        return new VodStream(id, "S" + id, null, null, "mp4", addedAt, null, null, null, null, null, null, null, null);
    }

    @Test
    public void headerActionsSortKeepingThreeOnTopShowFavoritosAndRecentesAndGoBack() throws Exception {
        open(null);
        activity.findViewById(R.id.btnRecentes).performClick();
        assertEquals("recent", fragment.getSelectedCategory().getCategoryId());
        activity.findViewById(R.id.btnFavoritos).performClick();
        assertEquals("favorites", fragment.getSelectedCategory().getCategoryId());
        // Z-A gives back the loaded order only because Recentes, Drama, Comédia, Ação are already
        // descending. A-Z then reverses those four while the first three rows stay in place.
        activity.findViewById(R.id.btnSortZa).performClick();
        assertEquals(List.of("Favoritos", "Todos os Filmes", "Continuar Assistindo", "Recentes Adicionados", "Drama",
                "Com\u00e9dia", "A\u00e7\u00e3o"), names());
        activity.findViewById(R.id.btnSortAz).performClick();
        assertEquals(List.of("Favoritos", "Todos os Filmes", "Continuar Assistindo", "A\u00e7\u00e3o", "Com\u00e9dia",
                "Drama", "Recentes Adicionados"), names());
        // Voltar goes through the activity's back dispatcher, which ends with the activity
        // finishing.
        activity.findViewById(R.id.btnVoltar).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMovieOpensItsDetails() throws Exception {
        open(null);
        RecyclerView grid = fragment.rvFilmes;
        grid.measure(0, 0);
        // Lays the grid out large enough for position 1 to get a holder.
        grid.layout(0, 0, 1000, 2000);
        // Position 1 of the Favoritos grid is movie 107, which the panel data names Zebra.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        // The details intent carries the movie's name, id and container extension as extras.
        assertEquals("com.example.unitv.activities.FilmeDetalhesActivity", details.getComponent().getClassName());
        assertEquals("Zebra", details.getStringExtra("extra_vod_name"));
        assertEquals(107, details.getIntExtra("extra_vod_id", 0));
        assertEquals("mp4", details.getStringExtra("extra_vod_ext"));
    }
}
