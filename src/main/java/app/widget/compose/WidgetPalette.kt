package app.widget.compose

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding

/** The widget's responsive sizes: 3x2 cells compact, 4x2 cells medium, larger cells large. */
object WidgetPalette {
    val Compact = DpSize(180.dp, 110.dp)
    val Medium = DpSize(250.dp, 110.dp)
    val Large = DpSize(320.dp, 150.dp)
}

/** The widget's card: white, rounded, with [padding] inside. */
fun widgetModifier(padding: Dp): GlanceModifier =
    GlanceModifier.fillMaxSize().background(Color.White).cornerRadius(16.dp).padding(padding)
