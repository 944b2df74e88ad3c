/*
 * Shared string constants: the https scheme name and an onReceivedError() label.
 */
package de.jalvenex.android.ui.fragment.webview

object WebViewConstants {
    const val HTTPS_SCHEME: String = "https"
    const val ON_RECEIVED_ERROR: String = "onReceivedError()"
}
