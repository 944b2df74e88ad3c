/*
 * Synchronously adds the current push tag to the fragment's push wrapper.
 */
package de.jalvenex.android.ui.fragment.webview

import app.push.PushTags

class SyncStateCoroutine(
    private val fragment: WebViewFragment
) {
    fun run() {
        fragment.ralsaViaWrapper.addTag(PushTags.currentTag())
    }
}
