/*
 * Glance receiver that renders AppWidget at one size and ties AppWidgetUpdater work to the widget
 * lifecycle: the first instance and every options change queue the work with replace = true, and
 * disabling cancels it once no ids remain.
 */
package de.jalvenex.android.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Bundle
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import de.jalvenex.android.workmanager.AppWidgetUpdater
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class Widget3x2 : GlanceAppWidgetReceiver() {

    override val glanceAppWidget: GlanceAppWidget = AppWidget()

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        AppWidgetUpdater.enqueueWork(context, replace = true)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        // cancel the updater once no AppWidget instances are left
        val widgets = GlanceAppWidgetManager(context)
        // getGlanceIds suspends, so the check runs in a main-thread coroutine that finishes after
        // onDisabled has returned.
        MainScope().launch {
            val ids = widgets.getGlanceIds(AppWidget::class.java)
            if (ids.isEmpty()) {
                AppWidgetUpdater.cancelWork(context)
            }
        }
    }

    /**
     * The host calls this when the widget's options, such as its size, change.
     */
    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        AppWidgetUpdater.enqueueWork(context, replace = true)
    }
}
