/*
 * Handles each activity state that has a pending navigation. It logs the deeplink, stops the
 * current load, clears history and opens the deeplink in the fragment. States without a pending
 * navigation are ignored.
 */
package de.jalvenex.android.ui.fragment.webview

import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.flow.FlowCollector
import de.jalvenex.android.ui.ActivityState

class DeeplinkCollector(
    private val fragment: WebViewFragment
) : FlowCollector<ActivityState> {
    override suspend fun emit(value: ActivityState) {
        value.pendingNavigation?.let { deeplink ->
            FirebaseCrashlytics.getInstance().log("deeplink: $deeplink")
            fragment.webView.apply {
                stopLoading()
                // Clearing history means back navigation in the WebView cannot return to pages
                // loaded before the deeplink.
                clearHistory()
                // only load the deeplink if it is not already the current page
                if (fragment.webViewClient.currentUrl != deeplink.toString()) {
                    fragment.loadUrl(deeplink.toString())
                }
            }
        }
    }
}
