/*
 * Navigates synchronously along the given direction, and does nothing when there is no
 * NavController.
 */
package de.jalvenex.android.ui.fragment.webview

import androidx.navigation.NavController
import androidx.navigation.NavDirections

class LogoutCoroutine(
    private val navController: NavController?,
    private val direction: NavDirections
) {
    fun run() {
        navController?.navigate(direction)
    }
}
