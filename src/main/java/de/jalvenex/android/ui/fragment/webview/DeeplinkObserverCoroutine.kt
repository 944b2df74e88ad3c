/*
 * Collects the fragment's view-model state, skips null values, and passes every remaining state to
 * a DeeplinkCollector.
 */
package de.jalvenex.android.ui.fragment.webview

import kotlinx.coroutines.flow.filterNotNull

class DeeplinkObserverCoroutine(
    private val fragment: WebViewFragment
) {
    suspend fun run() {
        fragment.uiModel.state
            .filterNotNull()
            .collect(DeeplinkCollector(fragment))
    }
}
