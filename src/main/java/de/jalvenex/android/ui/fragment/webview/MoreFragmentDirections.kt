package de.jalvenex.android.ui.fragment.webview

import de.jalvenex.android.R
import j4.J_2
import j4.a_2

/**
 * Not instantiable; the action is reached through the companion.
 */
class MoreFragmentDirections private constructor() {
    companion object {
        fun actionToWebView(): J_2 = a_2(R.id.action_to_web_view)
    }
}
