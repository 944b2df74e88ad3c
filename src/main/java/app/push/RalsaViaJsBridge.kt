package app.push

import android.webkit.JavascriptInterface
import cloud.ralsavia.android.model.EZTag

/** window.RalsaVia: the portal's pages tag the user and answer the push question. */
class RalsaViaJsBridge(private val wrapper: RalsaViaUnleashWrapper) {
    @JavascriptInterface
    fun addTag(key: String, value: String) = wrapper.addTag(EZTag(key, value))

    @JavascriptInterface
    fun setPushEnabled(enabled: Boolean) = wrapper.setPushEnabled(enabled)
}
