/*
 * Shows the movie catalogue as a category list beside a five-column grid and opens a details
 * screen for a tapped movie. The first onViewCreated of an instance starts loading on
 * Dispatchers.IO through CarregandoVodFragment. Later view recreations reuse the categories,
 * adapter and streams already held in fields, which loaders such as CachedCategoriesLoader fill.
 * applyCategory turns the selected category into a filtered or sorted slice of allStreams,
 * computing the four virtual ids from FavoritesStore, the "vod_resume" preferences and added_at
 * timestamps. The companion's pendingCategoryId carries a requested category across instances
 * until a loaded list can resolve it.
 */
package app.movies

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import adapters.MoviesAdapter

import com.example.unitv.R
import com.example.unitv.activities.FilmeDetalhesActivity
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import com.example.unitv.utils.FavoritesStore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import widgets.CategoryAdapter

class FilmesFragment : Fragment() {

    /**
     * Both lists are assigned in onCreateView and again on each view recreation; reading them
     * before that throws.
     */
    lateinit var rvCategorias: RecyclerView
    lateinit var rvFilmes: RecyclerView

    lateinit var filmesAdapter: MoviesAdapter

    /**
     * Unfiltered stream list from which applyCategory derives every category view, so while it is
     * empty every category shows an empty grid.
     */
    var allStreams: List<VodStream> = emptyList()

    var selectedCategory: VodCategory? = null

    /**
     * Null until a loader sets it; onViewCreated rebinds it to a recreated rvCategorias.
     */
    var categoryAdapter: CategoryAdapter? = null

    /**
     * Held on the fragment, not the view, so it stays true across view recreation and the load
     * starts once per instance.
     */
    var loadStarted = false

    /**
     * Categorias atuais aplicadas na tela de Filmes.
     * Usadas para reordenação dinâmica.
     */
    var categories: ArrayList<VodCategory> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_filmes, container, false)
        rvCategorias = view.findViewById(R.id.rvCategorias)
        rvFilmes = view.findViewById(R.id.rvFilmes)
        // A tap on a grid item opens FilmeDetalhesActivity through openDetails.
        filmesAdapter = MoviesAdapter { stream -> openDetails(stream) }

        rvFilmes.layoutManager = GridLayoutManager(requireContext(), 5)
        rvFilmes.adapter = filmesAdapter

        // The ?. leaves a button unwired when the layout has no view with that id.
        view.findViewById<View>(R.id.btnVoltar)?.setOnClickListener(FilmesActionClickListener(this, 0))
        view.findViewById<View>(R.id.btnSortAz)?.setOnClickListener(FilmesActionClickListener(this, 1))
        view.findViewById<View>(R.id.btnSortZa)?.setOnClickListener(FilmesActionClickListener(this, 2))
        view.findViewById<View>(R.id.btnFavoritos)?.setOnClickListener(FilmesActionClickListener(this, 3))
        view.findViewById<View>(R.id.btnRecentes)?.setOnClickListener(FilmesActionClickListener(this, 4))
        return view
    }

    /**
     * Running the filter again picks up favorites or resume positions that changed while this
     * screen was not in front.
     */
    override fun onResume() {
        super.onResume()
        // Só atualiza a lista atual (não recarrega tudo).
        selectedCategory?.let { applyCategory(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Captura o extra de categoria enviado pela Activity.
        requireActivity().intent?.getStringExtra("extra_vod_category_id")?.takeIf { it.isNotEmpty() }?.let {
            // Kept in the companion rather than a field, so the id waits until a loaded category
            // list consumes it, even when it arrives before loading ends.
            pendingCategoryId = it
        }

        // Se as categorias já foram carregadas, seleciona e aplica imediatamente.
        if (loadStarted) {
            // When categories are already loaded, the new view gets their list back and the
            // pending id is applied here. Otherwise the loader does both when it finishes.
            rvCategorias.layoutManager = LinearLayoutManager(requireContext())
            rvCategorias.adapter = categoryAdapter
            val pending = pendingCategoryId
            // If the pending id matches nothing, it stays set for a later lookup.
            if (pending != null && categories.isNotEmpty()) {
                val found = findCategoryById(pending, categories)
                if (found != null) {
                    applyCategory(found)
                    selectedCategory = found
                    pendingCategoryId = null
                }
            }
        }

        if (!loadStarted) {
            loadStarted = true

            // The coroutine runs in the view's lifecycle scope, so destroying the view cancels it.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                CarregandoVodFragment.loadVodCategories(this@FilmesFragment)
            }
        }

        // Bound to the view lifecycle owner, so each recreated view adds one callback and that
        // callback is removed with its view.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            FilmesBackCallback(this, 11)
        )
    }

    fun applyCategory(category: VodCategory) {
        // Reads the adapter from the current rvFilmes and does nothing if it is not a
        // MoviesAdapter.
        val adapter = rvFilmes.adapter as? MoviesAdapter ?: return

        // Ids other than the four virtual ones select the streams whose categoryId equals the
        // category's id exactly.
        val list = when (category.categoryId) {

            "favorites" -> {
                // Favorite ids are compared as strings, so streamId is converted before the
                // lookup.
                val favs = FavoritesStore.getFavoriteIds(requireContext())
                allStreams.filter { favs.contains(it.streamId.toString()) }
            }

            "continue_watch" -> {
                // A stream counts as in progress when "vod_resume" holds its position under
                // vod_<id>, the key the home's card reads. At most 200 are kept, in allStreams order.
                val prefs = requireContext().getSharedPreferences("vod_resume", Context.MODE_PRIVATE)
                allStreams
                    .asSequence()
                    .filter { stream -> prefs.contains("vod_" + stream.streamId) }
                    .take(200)
                    .toList()
            }

            "recent" -> {
                // filtra últimos 30 dias e pega os mais recentes (até 120)
                val cutoff = System.currentTimeMillis() - 30 * 86400000L

                // Results come out newest first. A missing or unparsable added_at parses to 0 and
                // falls below the cutoff, which is 30 × 86,400,000 = 2,592,000,000 ms before now.
                // Each timestamp is parsed twice, once to sort and once to filter.
                allStreams
                    .asSequence()
                    .sortedByDescending { parseTimestampMs(it.added_at?.toString()) }
                    .filter { parseTimestampMs(it.added_at?.toString()) >= cutoff }
                    .take(120)
                    .toList()
            }

            "all" -> allStreams

            else -> allStreams.filter { it.categoryId == category.categoryId }
        }

        Log.d("FilmesFragment", "Filmes encontrados para a categoria '${category.categoryName}': ${list.size}")

        // The whole list is replaced and every visible cell is rebound, since no diff is computed.
        adapter.items = list
        adapter.notifyDataSetChanged()
    }
    /**
     * Only the name, stream id and container extension are sent to the details screen.
     */
    fun openDetails(stream: VodStream) {
        val intent = Intent(requireContext(), FilmeDetalhesActivity::class.java)
        intent.putExtra("extra_vod_name", stream.name)
        intent.putExtra("extra_vod_id", stream.streamId)
        intent.putExtra("extra_vod_ext", stream.containerExtension)
        startActivity(intent)
    }

    /**
     * Mantém as 3 primeiras categorias no topo e reordena as demais
     * conforme [selectRecentsIfNeeded].
     * Preserva a seleção atual e leva a lista até a categoria que estava selecionada.
     */
    fun reorderTopCategories(selectRecentsIfNeeded: Boolean) {
        if (categories.isEmpty()) return

        // minOf keeps take and drop valid for short lists; for example, with 2 categories both
        // stay in place and rest is empty.
        val topCount = minOf(3, categories.size)
        val top = categories.take(topCount)
        val rest = categories.drop(topCount)

        val newCategories = ArrayList(
            top + if (selectRecentsIfNeeded) {
                // true sorts the remaining names A–Z and false sorts them Z–A; compareBy puts a
                // null name before any text, so null names come first in A–Z and last in Z–A.
                rest.sortedWith(compareBy { it.categoryName })
            } else {
                rest.sortedWith(compareByDescending { it.categoryName })
            }
        )

        categories = newCategories
        // With no adapter yet, only the field changes.
        categoryAdapter?.updateItems(newCategories)

        // Mantém o foco na categoria selecionada
        val selectedId = selectedCategory?.categoryId ?: return
        // The selection is found by id because its position may have moved; -1 means it is absent,
        // and the scroll is skipped.
        val targetPos = newCategories.indexOfFirst { it.categoryId == selectedId }

        if (targetPos >= 0) {
            // post waits until the adapter update has been laid out. The scroll comes first so the
            // target row gets a view holder; if none is bound yet, focus is not moved.
            rvCategorias.post {
                (rvCategorias.layoutManager as? LinearLayoutManager)
                    ?.scrollToPositionWithOffset(targetPos, 0)

                // The adapter position can be unresolved while an update is pending, so the layout
                // position is tried as a fallback.
                val holder = rvCategorias.findViewHolderForAdapterPosition(targetPos)
                    ?: rvCategorias.findViewHolderForLayoutPosition(targetPos)
                holder?.itemView?.requestFocus()
            }
        }
    }

    /**
     * Companion members are shared by every FilmesFragment instance, so a pending id set through
     * one instance is seen by the next.
     */
    companion object {
        /**
         * Categoria pendente, selecionada quando as categorias estiverem disponíveis.
         */
        var pendingCategoryId: String? = null

        /**
         * Null, blank or non-numeric input returns 0. Values from 1,000,000,000 to 9,999,999,999
         * are taken as seconds, so 1700000000 becomes 1,700,000,000,000. Anything else, including
         * 13-digit millisecond values, is returned unchanged.
         */
        fun parseTimestampMs(value: String?): Long {
            val number = value?.trim()?.toLongOrNull() ?: return 0L
            // Valores em segundos (10 dígitos) são convertidos para milissegundos
            return if (number in 1000000000L until 10000000000L) number * 1000 else number
        }

        /**
         * A null id or null list gives null. "home_cinema" is resolved by keyword rather than by
         * id; any other id needs an exact categoryId match.
         */
        fun resolveCategory(categoryId: String?, categories: List<VodCategory>?): VodCategory? {
            if (categoryId == null || categories == null) return null

            if (categoryId == "home_cinema") {
                // Each keyword is tried over the whole list before the next one, so a category
                // matching an earlier keyword wins even if a later keyword matches an earlier
                // position.
                return pickCategory(categories, "lan\u00e7amentos")
                    ?: pickCategory(categories, "lancamentos")
                    ?: pickCategory(categories, "lancamento")
                    ?: pickCategory(categories, "cinema")
                    ?: categories.firstOrNull { category ->
                        val name = category.categoryName
                        // This last pass checks names only and also accepts shorter stems, so a
                        // name such as "Lancados" matches "lanc" though it contains none of the
                        // earlier keywords.
                        name != null && (name.contains("cinema", ignoreCase = true)
                                || name.contains("lan\u00e7", ignoreCase = true)
                                || name.contains("lanc", ignoreCase = true))
                    }
            }

            return categories.firstOrNull { categoryId == it.categoryId }
        }

        /**
         * Returns the first category in list order whose id, or failing that whose name, equals or
         * contains keyword, ignoring case. For example, keyword "cinema" against id "12" and name
         * "Cinema Nacional" misses on the id and matches on the name. A null list or keyword gives
         * null.
         */
        fun pickCategory(categories: List<VodCategory>?, keyword: String?): VodCategory? {
            if (categories == null || keyword == null) return null

            for (category in categories) {
                val id = category.categoryId
                if (id == null || !id.equals(keyword, ignoreCase = true) && !id.contains(keyword, ignoreCase = true)) {
                    val name = category.categoryName
                    if (name == null || !name.equals(keyword, ignoreCase = true) && !name.contains(keyword, ignoreCase = true)) {
                        continue
                    }
                }
                return category
            }
            return null
        }

        /**
         * "recent" falls back to the keyword-based home_cinema resolution. Any other id gets index
         * 3 when there are at least 4 categories, and null otherwise.
         */
        fun findFallbackCategory(
            categoryId: String?,
            categories: List<VodCategory>?
        ): VodCategory? {
            if (categoryId == null || categories == null) return null

            if (categoryId == "recent") {
                if (categoryId != "home_cinema") {
                    return resolveCategory("home_cinema", categories)
                }
            } else if (categories.size >= 4) {
                return categories.getOrNull(3)
            }
            return null
        }

        fun findCategoryById(
            categoryId: String?,
            categories: List<VodCategory>?
        ): VodCategory? {

            // A null id, or a null or empty list, gives null.
            if (categoryId == null || categories.isNullOrEmpty()) return null

            // Recentes: usa a categoria na posição 3
            if (categoryId == "recent") {
                // In the list CachedCategoriesLoader builds, index 3 is the virtual "recent"
                // entry, so this returns it without comparing ids; a list of 3 or fewer gives
                // null.
                return categories.getOrNull(3)
            }

            // Match exato
            return categories.firstOrNull { it.categoryId == categoryId }
        }
    }
}
