package androidx.fragment.app

import androidx.activity.OnBackPressedCallback

/**
 * Back handler of a fragment screen; action 11 closes the screen.
 */
class E_2(private val fragment: Fragment, private val action: Int) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        if (action == 11) fragment.requireActivity().finish()
    }
}
