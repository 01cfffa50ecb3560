/*
 * Each header button gets one listener built with a fixed action code, and onClick dispatches on
 * that code to the fragment. Codes 3 and 4 look up a virtual category by id and apply it. They do
 * nothing when that category is absent from the fragment's list.
 */
package app.movies

import android.view.View

/**
 * Header actions of the films screen: 0 back, 1 sort A-Z, 2 sort Z-A, 3 Favoritos, 4 Recentes.
 */
class FilmesActionClickListener(private val fragment: FilmesFragment, private val action: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
            1 -> fragment.reorderTopCategories(true)
            2 -> fragment.reorderTopCategories(false)
            3, 4 -> FilmesFragment.findCategoryById(if (action == 3) "favorites" else "recent", fragment.categories)?.let {
                fragment.applyCategory(it)
                fragment.selectedCategory = it
            }
        }
    }
}
