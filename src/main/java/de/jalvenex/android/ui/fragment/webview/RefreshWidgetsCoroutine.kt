/*
 * Queues a widget update job when at least one AppWidget is placed. It needs an attached fragment
 * context to look up the widgets.
 */
package de.jalvenex.android.ui.fragment.webview

import de.jalvenex.android.widget.AppWidget
import de.jalvenex.android.workmanager.AppWidgetUpdater
import androidx.glance.appwidget.GlanceAppWidgetManager

class RefreshWidgetsCoroutine(
    private val fragment: WebViewFragment
) {
    suspend fun run() {
        fragment.context?.let { ctx ->
            GlanceAppWidgetManager(ctx)
                .getGlanceIds(AppWidget::class.java)
                .takeIf { it.isNotEmpty() }
                ?.let {
                    // This line runs only when getGlanceIds returned a non-empty list, so no work
                    // is queued if no widgets are placed.
                    AppWidgetUpdater.enqueueWork(ctx, true)
                }
        }
    }
}
