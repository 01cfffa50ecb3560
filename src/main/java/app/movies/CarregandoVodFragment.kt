/*
 * Reloads the shared VOD catalog for a FilmesFragment, then hands the catalog's streams and
 * categories to CachedCategoriesLoader on the main looper. A fragment with no context is skipped.
 */
package app.movies

import android.os.Handler
import android.os.Looper

import com.example.unitv.utils.VodStreamCatalog

/**
 * Loads the VOD catalog for the films screen off the main thread, then publishes it there.
 */
object CarregandoVodFragment {

    fun loadVodCategories(fragment: FilmesFragment) {
        val ctx = fragment.context ?: return
        // On failure the catalog loaded before (by the home, say) is shown.
        VodStreamCatalog.load(ctx)
        Handler(Looper.getMainLooper()).post {
            CachedCategoriesLoader(fragment, VodStreamCatalog.streams, VodStreamCatalog.categories).load()
        }
    }
}
