/*
 * Exposes one NavDirections factory for the action to the web view, which carries no arguments;
 * the private constructor prevents instances.
 */
package de.jalvenex.android.ui.fragment.webview

import de.jalvenex.android.R
import androidx.navigation.NavDirections
import androidx.navigation.ActionOnlyNavDirections

class MoreFragmentDirections private constructor() {
    companion object {
        fun actionToWebView(): NavDirections = ActionOnlyNavDirections(R.id.action_to_web_view)
    }
}
