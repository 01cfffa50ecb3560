/*
 * Fills a FilmesFragment from VOD streams and categories already in memory, without fetching
 * anything. load() writes the streams into the fragment and puts four virtual categories ahead of
 * the cached ones. It wires a CategoryAdapter into rvCategorias and then selects one category: the
 * companion's pendingCategoryId when it resolves, otherwise the first entry. It sets RecyclerView
 * state, so it must run on the main thread after the fragment's view exists.
 */
package app.movies

import android.util.Log

import androidx.recyclerview.widget.LinearLayoutManager

import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream

import widgets.CategoryAdapter

class CachedCategoriesLoader(
    private val fragment: FilmesFragment,
    private val streams: List<VodStream>,
    private val categories: List<VodCategory>
) {
    fun load() {
        // requireContext() below throws when the fragment is detached, so a call on a removed
        // fragment returns here without changing anything.
        if (!fragment.isAdded) return

        // Atualiza streams
        fragment.allStreams = streams

        Log.d("FilmesFragment", "Total de streams de VOD (filmes) carregados do cache: ${streams.size}")
        Log.d("FilmesFragment", "Total de categorias de VOD (filmes) carregadas do cache: ${categories.size}")

        // Cria lista de categorias: virtuais primeiro, depois as do cache
        val all = mutableListOf<VodCategory>()
        // These ids are the literals that applyCategory's when branches match, so the list reads
        // favorites, all, continue_watch, recent, then the cached ones; index 3 is therefore
        // "recent".
        all.add(VodCategory("favorites", "Favoritos", -1))
        all.add(VodCategory("all", "Todos os Filmes", -1))
        all.add(VodCategory("continue_watch", "Continuar Assistindo", -1))
        all.add(VodCategory("recent", "Recentes Adicionados", -1))
        all.addAll(categories)

        // The fragment gets its own copy while the adapter keeps all; reorderTopCategories later
        // replaces the fragment's copy and pushes it through updateItems.
        fragment.categories = ArrayList(all)

        // A click filters rvFilmes and records the choice, so onResume and reorderTopCategories
        // can reuse it.
        val adapter = CategoryAdapter(all) { cat ->
            fragment.applyCategory(cat)
            fragment.selectedCategory = cat
        }
        fragment.categoryAdapter = adapter

        fragment.rvCategorias.layoutManager = LinearLayoutManager(fragment.requireContext())
        fragment.rvCategorias.adapter = adapter

        if (all.isNotEmpty()) {
            // The pending id is cleared before the lookup, so an id that matches nothing is
            // dropped instead of being tried again on the next load.
            val pending = FilmesFragment.pendingCategoryId
            FilmesFragment.pendingCategoryId = null

            val last = pending?.let { FilmesFragment.findCategoryById(it, all) }
            if (last != null) {
                fragment.applyCategory(last)
                fragment.selectedCategory = last
                return
            }

            // Without a matching pending id this picks index 0, the virtual "favorites" entry.
            val first = all.getOrNull(0)
            if (first != null) {
                fragment.applyCategory(first)
                fragment.selectedCategory = first
                return
            }

            val third = all.getOrNull(2)
            if (third != null) {
                fragment.applyCategory(third)
                fragment.selectedCategory = third
            }
        }
    }
}
