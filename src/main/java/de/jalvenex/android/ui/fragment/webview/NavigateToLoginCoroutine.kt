/*
 * Navigates along the given direction only while the current destination is the web view screen.
 */
package de.jalvenex.android.ui.fragment.webview

import androidx.navigation.NavController
import androidx.navigation.NavDirections

class NavigateToLoginCoroutine(
    private val navController: NavController?,
    private val direction: NavDirections
) {
    fun run() {
        navController?.apply {
            // This matches any destination label that contains webViewFragment. A missing
            // controller, destination or label skips navigation.
            this.currentDestination?.label?.takeIf { it.contains("webViewFragment") }?.let {
                this.navigate(direction)
            }
        }
    }
}
