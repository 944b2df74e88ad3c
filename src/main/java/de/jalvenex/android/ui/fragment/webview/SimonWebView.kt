/*
 * A WebView set up for the app's web content. JavaScript, automatic window opening and DOM storage
 * are enabled, the user agent is fixed and the background is white. Load progress goes to one
 * optional listener, and every single-argument loadUrl call adds a header that identifies the app.
 */
package de.jalvenex.android.ui.fragment.webview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.core.content.ContextCompat
import de.jalvenex.android.R

@SuppressLint("SetJavaScriptEnabled")
class SimonWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : WebView(context, attrs) {

    /**
     * Only one listener is kept. Setting a new one replaces the old one, and progress is ignored
     * until a listener is set.
     */
    private var progressCallback: ((newProgress: Int) -> Unit)? = null

    init {
        isNestedScrollingEnabled = true
        settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            domStorageEnabled = true
            // This replaces the whole default user agent string rather than adding to it.
            userAgentString = "A-1015010"
        }
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressCallback?.invoke(newProgress)
                super.onProgressChanged(view, newProgress)
            }
        }
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
    }

    fun setOnProgressChangedListener(callback: (newProgress: Int) -> Unit) {
        progressCallback = callback
    }

    override fun loadUrl(url: String) {
        // Forwards to the overload that takes headers, so this header is sent with every URL
        // loaded through this call.
        loadUrl(url, mapOf("x-requested-with" to "de.jalvenex.android"))
    }
}
