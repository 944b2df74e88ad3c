/*
 * Drives a fragment's WebView and keeps its bottom navigation in step with the loaded page. On
 * each page start it logs to Crashlytics, reports loading and picks the menu item that matches the
 * URL. On each page finish it calls onFinished unless the error flag in SecuredPreferences is set,
 * then clears that flag and marks the page loaded. Tapped links go either to system intents (dial,
 * mail, browser, PDF) or are reloaded into the same WebView with a one-shot campaign query
 * parameter. navSuppressed is false only while this class changes the menu itself.
 */
package app.webview

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.logging.Logger2
import app.push.AppConfig
import app.push.SecuredPreferences
import app.push.appendQueryParam
import app.push.isExternalUrl
import app.push.isPdfLink
import app.push.menuItems
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.jalvenex.android.R
import de.jalvenex.android.ui.UiModel
import de.jalvenex.android.ui.fragment.webview.SimonWebView
import de.jalvenex.android.ui.fragment.webview.WebViewFragment

// WebViewClient that keeps the bottom navigation in sync with the loaded page
class SimonWebViewClient(
    val fragment: WebViewFragment,
    val activityViewModel: UiModel,
    private val bottomNavigation: BottomNavigationView,
    val onFinished: (SimonWebView, String) -> Unit,
    val onError: (SimonWebView, WebResourceRequest, WebResourceError) -> Unit,
    val onLoadStart: (() -> Unit)? = null,
    val onLoadingChanged: ((Boolean) -> Unit)? = null,
    val onPageStarted: ((WebView?, String?, Bitmap?) -> Unit)? = null,
) : WebViewClient() {

    /**
     * Set on every page start, including a null URL, before the onPageStarted callback runs.
     */
    var currentUrl: String? = null

    /** Set once a page has finished loading; the tabs wait for it. */
    private var pageLoaded = false

    /**
     * Becomes true after the first finished page, and nothing in this class sets it back to false.
     */
    fun isPageLoaded() = pageLoaded

    /**
     * Starts true. selectNavItem, selectHomeItem and enableAllMenuItems lower it only while they
     * change the menu, and each one ends with it set back to true.
     */
    var navSuppressed: Boolean = true

    /**
     * Checks the action_more item rather than changing selectedItemId, then enables every item,
     * which also sets navSuppressed back to true.
     */
    private fun selectHomeItem() {
        navSuppressed = false
        bottomNavigation.menu.menuItems().forEach {
            if (it.itemId == R.id.action_more) {
                it.isChecked = true
            }
        }
        enableAllMenuItems()
    }

    private fun enableAllMenuItems() {
        navSuppressed = false
        bottomNavigation.menu.menuItems().forEach {
            it.isEnabled = true
        }
        navSuppressed = true
    }

    // UPDATE SELECTED ITEM ACCORDING TO CALLED PAGE
    private fun updateNavForUrl(url: String) {

        // Loading is reported as started here for every page start that has a String URL, and
        // reported as finished only in onPageFinished.
        onLoadingChanged?.invoke(true)

        // Branches are checked in order and the first match wins. Each config URL is compared
        // without its first five characters, so a URL that contains both the contract and profile
        // fragments selects the contract tab. Dashboard and unmatched URLs only enable all items
        // and leave the selection unchanged.
        when {
            url.contains(other = AppConfig.getSimUrl().substring(5)) ->
                selectNavItem(R.id.action_sim)

            url.contains(other = AppConfig.getContractUrl().substring(5)) ->
                selectNavItem(R.id.action_contract)

            url.contains(other = AppConfig.getOptionUrl().substring(5)) ->
                selectHomeItem()

            url.contains(other = AppConfig.getProfileUrl().substring(5)) ->
                selectNavItem(R.id.action_profile)

            url.contains(other = AppConfig.getDashboardUrl().substring(5)) ->
                enableAllMenuItems()

            url.contains(other = AppConfig.getFriendsUrl().substring(5)) ->
                selectHomeItem()

            else -> {
                enableAllMenuItems()
            }
        }
    }

    // DEBUG
    private fun logPageStarted(url: String?) {
        // Reading viewLifecycleOwner throws if the fragment has no view at that moment, so this
        // logging can fail after the view is destroyed.
        FirebaseCrashlytics.getInstance().also {
            it.log("onPageStarted $url")
            it.log("State ${fragment.viewLifecycleOwner.lifecycle.currentState}")
        }
    }

    /**
     * Setting selectedItemId goes through the view's normal selection path, so any selection
     * listener runs while navSuppressed is false.
     */
    private fun selectNavItem(res: Int) {
        navSuppressed = false
        bottomNavigation.selectedItemId = res
        navSuppressed = true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // While the error flag is set, onFinished is skipped for this load. The flag is cleared at
        // the end, so one set flag skips only one finish. Each require throws
        // IllegalArgumentException if the view is not a SimonWebView or the url is null.
        if (!SecuredPreferences.isErrorWebview()) {
            require(view is SimonWebView)
            require(url is String)
            onFinished.invoke(view, url)
        }
        onLoadingChanged?.invoke(false)
        pageLoaded = true
        SecuredPreferences.setErrorWebview(false)
    }

    override fun onPageStarted(view: WebView?, url: String?, bitmap: Bitmap?) {
        super.onPageStarted(view, url, bitmap)

        logPageStarted(url)
        onLoadStart?.invoke()
        if (url is String) {
            updateNavForUrl(url)
        }
        currentUrl = url
        onPageStarted?.invoke(view, url, bitmap)
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        e: WebResourceError?
    ) {
        super.onReceivedError(view, request, e)
        FirebaseCrashlytics.getInstance().also {
            it.log("onReceivedError errorCode: ${e?.errorCode} url:${request?.url}")
            it.log("State ${fragment.viewLifecycleOwner.lifecycle.currentState}")
        }

        // The error callback runs only when all three values are non-null and the view is a
        // SimonWebView; otherwise the error is only logged.
        if (view is SimonWebView &&
            request is WebResourceRequest &&
            e is WebResourceError
        ) {
            onError.invoke(view, request, e)
        }
    }

    // Override all URL requests
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {

        val uri = request.url

        when {
            // Create TEL intent
            uri.scheme?.contains("tel") == true ->
                fragment.startActivity(Intent(Intent.ACTION_DIAL, uri))

            // Create MAIL intent
            uri.scheme?.contains("mailto") == true ->
                fragment.startActivity(Intent(Intent.ACTION_SENDTO, uri))

            // Open External URL with Browser
            uri.isExternalUrl() -> {
                fragment.startActivity(Intent(Intent.ACTION_VIEW, uri))
            }

            // Open PDF files externally
            uri.isPdfLink() -> {
                fragment.startActivity(Intent(Intent.ACTION_VIEW, uri))
            }

            else -> {
                // Reload into WebView
                val state = activityViewModel.state.value

                // Add campaign id
                val updatedUri: Uri = when {
                    (state.campaignId != null) -> {
                        // For example, a campaignId of 42 gives code "42", which is passed to
                        // appendQueryParam under the name c_id. The id is cleared first, so the
                        // next link loaded in the WebView carries no c_id.
                        val code: String? = state.campaignId.toString()
                        // Clear Campaign id once used
                        activityViewModel.clearCampaignId()
                        uri.appendQueryParam("c_id", code)
                    }
                    else -> uri
                }

                Logger2.debug("SimonWebViewClient", "shouldOverrideUrlLoading: $updatedUri")
                // Loading the URL here and returning true cancels the WebView's own navigation, so
                // the page loads once, with the parameter added.
                view.loadUrl(updatedUri.toString())
                // The load above takes the place of the original navigation.
                return true
            }
        }

        // Tel, mailto, external and PDF links reach here, and their intents replace loading in the
        // WebView.
        return true
    }

    // HTTP authentication requests are ignored
    override fun onReceivedHttpAuthRequest(
        view: WebView,
        handler: HttpAuthHandler?,
        host: String?,
        realm: String?
    ) {
    }

}
