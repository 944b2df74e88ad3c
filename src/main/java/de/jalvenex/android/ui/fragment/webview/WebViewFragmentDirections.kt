/*
 * Provides the one navigation action from the web view back to login as NavDirections with no
 * arguments. The class itself cannot be instantiated.
 */
package de.jalvenex.android.ui.fragment.webview

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import de.jalvenex.android.R

class WebViewFragmentDirections private constructor() {
    companion object {
        fun actionWebViewFragmentToLoginFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_webViewFragment_to_loginFragment)
    }
}
