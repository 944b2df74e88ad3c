/*
 * Bridges the portal page's JavaScript calls to the WebView fragment. Most methods post their work
 * to the main looper through one Handler, so the fragment's UI code runs on the main thread.
 * isBioAuthAvailable and back instead call the fragment directly on the thread the page calls
 * from, so a result goes straight back to the page.
 */
package util

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import app.webview.WebViewFragmentViewModel
import com.google.gson.Gson
import de.jalvenex.android.data.SharingData
import de.jalvenex.android.ui.fragment.webview.WebViewFragment

/**
 * window.App: what the portal's pages ask of the app. Pages call from the WebView's JavaScript
 * thread; the work runs on the main thread.
 */
class AppJsInterface(
    private val fragment: WebViewFragment,
    private val viewModel: WebViewFragmentViewModel,
    private val context: Context,
) {
    /**
     * A single main-looper Handler serves every posted call, so posted work runs in the order the
     * page made the calls.
     */
    private val main = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun logout(reason: String) {
        main.post { fragment.logout(reason) }
    }

    @JavascriptInterface
    fun refreshToken(accessToken: String, refreshToken: String) {
        main.post { fragment.refreshToken(accessToken, refreshToken) }
    }

    /** A file the page built (Base64), saved where the user chooses. */
    @JavascriptInterface
    fun downloadBlob(base64Blob: String, fileName: String) {
        main.post { fragment.downloadBlob(base64Blob, fileName) }
    }

    /** Shares text, a URL and files that the page describes as JSON (SharingData). */
    @JavascriptInterface
    fun share(json: String) {
        // Parsing and intent building run on the calling thread; only launching the chooser is
        // posted. Gson returns null for a JSON null, and data?.title then gives the chooser no
        // title.
        val data = Gson().fromJson(json, SharingData::class.java)
        val intent = viewModel.createShareIntent(context, data)
        main.post { fragment.launchIntent(Intent.createChooser(intent, data?.title)) }
    }

    @JavascriptInterface
    fun openUrl(url: String) {
        main.post { fragment.openUrl(url) }
    }

    @JavascriptInterface
    fun toggleBioAuth() {
        main.post { fragment.toggleBioAuth() }
    }

    @JavascriptInterface
    fun isBioAuthAvailable(): Boolean = fragment.isBioAuthAvailable()

    @JavascriptInterface
    fun back() = fragment.triggerBackPressed()
}
