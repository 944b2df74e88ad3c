package de.jalvenex.android.ui.fragment.webview

import j4.J_2
import j4.w_2
import rd.F_2

class NavigateToLoginCoroutine(
    private val navController: w_2?,
    private val direction: J_2
) {
    fun run() {
        navController?.apply {
            this.N()?.H()?.takeIf { F_2.W2(it, "webViewFragment", false, 2, null) }?.let {
                this.m0(direction)
            }
        }
    }
}
