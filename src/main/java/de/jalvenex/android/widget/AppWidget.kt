/*
 * Renders a home-screen widget with Glance, reading an AppWidgetState from the state definition
 * and choosing one of three layouts. Content picks cover and text sizes from the exact responsive
 * size being composed, adjusts text sizes by the system font scale, then shows data, an
 * unavailable message or a placeholder.
 */
package de.jalvenex.android.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceTheme
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent
import androidx.glance.currentState
import app.widget.compose.Placeholder
import app.widget.compose.Unavailable
import app.widget.compose.WidgetContent
import app.widget.compose.WidgetPalette
import app.widget.compose.shrinkText

class AppWidget : GlanceAppWidget() {
    override val stateDefinition = AppWidgetStateDefinition
    /**
     * With Responsive mode Glance composes the content once for each of these sizes, so LocalSize
     * in Content holds one of these exact values.
     */
    override val sizeMode: SizeMode = SizeMode.Responsive(
        setOf(WidgetPalette.Compact, WidgetPalette.Medium, WidgetPalette.Large),
    )

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            GlanceTheme(GlanceTheme.colors) { Content() }
        }
    }

    @Composable
    private fun Content() {
        val state = currentState<AppWidgetState>()
        val size = LocalSize.current
        // Font scale is read from the configuration so that shrinkText can adjust the heading and
        // body sizes for it.
        val fontScale = LocalContext.current.resources.configuration.fontScale
        // Cover size, heading text size and body text size for each responsive size.
        val (cover, heading, body) = when {
            size == WidgetPalette.Compact -> {
                Triple(DpSize(40.dp, 14.dp), 16.sp, 10.sp)
            }
            size == WidgetPalette.Medium -> {
                Triple(DpSize(40.dp, 14.dp), 20.sp, 11.sp)
            }
            size == WidgetPalette.Large -> {
                Triple(DpSize(50.dp, 17.dp), 25.sp, 11.sp)
            }
            else -> error("unexpected size mode")
        }
        // Loading is matched as a value, not with is, and gets no sizes; only Available uses the
        // heading size.
        when (state) {
            is AppWidgetState.Available -> WidgetContent(
                state.data,
                size,
                cover,
                heading.shrinkText(fontScale),
                body.shrinkText(fontScale),
            )
            is AppWidgetState.Unavailable -> Unavailable(
                state.message,
                cover,
                body.shrinkText(fontScale),
            )
            AppWidgetState.Loading -> Placeholder()
        }
    }
}
