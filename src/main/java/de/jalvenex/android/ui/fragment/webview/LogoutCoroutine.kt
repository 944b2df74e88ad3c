package de.jalvenex.android.ui.fragment.webview

import j4.J_2
import j4.w_2

class LogoutCoroutine(
    private val navController: w_2?,
    private val direction: J_2
) {
    fun run() {
        navController?.m0(direction)
    }
}
