/*
 * Created enabled, so it takes every back press while registered. Only action 11 finishes the
 * activity; any other code swallows the press.
 */
package app.movies

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

/**
 * Back handler of a fragment screen; action 11 closes the screen.
 */
class FilmesBackCallback(private val fragment: Fragment, private val action: Int) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        if (action == 11) fragment.requireActivity().finish()
    }
}
