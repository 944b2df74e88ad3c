package de.jalvenex.android.ui.fragment.webview

import de.jalvenex.android.widget.AppWidget
import de.jalvenex.android.workmanager.AppWidgetUpdater
import m3.L_2

class RefreshWidgetsCoroutine(
    private val fragment: WebViewFragment
) {
    suspend fun run() {
        fragment.context?.let { ctx ->
            L_2(ctx)
                .p(AppWidget::class.java)
                .takeIf { it.isNotEmpty() }
                ?.let {
                    AppWidgetUpdater.enqueue(ctx, true)
                }
        }
    }
}
