/*
 * Draws a Glance home-screen widget that shows a remaining amount against a maximum, with a
 * progress bar, an expiry line and a "Stand" time line. WidgetContent formats the data timestamp
 * once and, based on the widget size, hands everything to AvailableSmall or AvailableLarge. Those
 * two build the same stack of image, amount text, progress bar, expiry and time, and differ only
 * in where the maximum is shown. Unavailable shows a grey message through MessageContent, with an
 * empty bar. VolumeProgressBar embeds a RemoteViews layout for the bar. Tapping the small, large
 * or unavailable layout opens MainActivity.
 */
package app.widget.compose

import android.content.Intent
import android.widget.RemoteViews

import androidx.annotation.FloatRange
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.action.clickable
import androidx.glance.appwidget.AndroidRemoteViews
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.ContentScale
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

import de.jalvenex.android.R
import de.jalvenex.android.ui.MainActivity
import de.jalvenex.android.widget.AppWidgetData
import de.jalvenex.android.widget.VolumeState

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Chooses the layout for the widget size. Sizes are compared by exact equality with the
 * WidgetPalette sizes.
 */
@Composable
fun WidgetContent(
    data: AppWidgetData,
    size: DpSize,
    coverSize: DpSize,
    headingSize: TextUnit,
    bodySize: TextUnit
) {

    // Date(long) reads data.timestamp as epoch milliseconds. The pattern shows day.month and
    // hour:minute with no year, in the default locale. It is built before the size check so that
    // both layouts show the same text.
    val timeStamp = "Stand: ${SimpleDateFormat("dd.MM, HH:mm").format(Date(data.timestamp))} Uhr"

    // The widget size picks the layout; any other size shows nothing
    when {
        // The sizes must match exactly, so a size even slightly off the palette values falls
        // through both branches and the widget draws nothing.
        size == WidgetPalette.Compact ->
            AvailableSmall(
                data,
                coverSize,
                timeStamp,
                headingSize,
                bodySize
            )

        // Medium and Large share one layout. Only the passed cover and text sizes tell them apart.
        size == WidgetPalette.Medium || size == WidgetPalette.Large ->
            AvailableLarge(data, coverSize, timeStamp, headingSize, bodySize)
    }
}

/**
 * Puts the remaining amount and the "verbleibend von" maximum on two separate lines. This suits
 * the narrow compact size.
 */
@Composable
fun AvailableSmall(
    data: AppWidgetData,
    coverSize: DpSize,
    timeStamp: String,
    headingSize: TextUnit,
    bodySize: TextUnit
) {

    // A whole number is shown without decimals, and anything else gets two decimals with the
    // German comma. For example, 10.0 has fraction 0 and shows "10", while 2.5 has fraction 0.5
    // and shows "2,50".
    val maxVolume = if (data.maxVolume.fraction() <= 0.0) data.maxVolume.toInt().toString()
    else String.format(Locale.GERMANY, "%.2f", data.maxVolume)

    // The context is read during composition so that the click lambda below can use it later.
    val context = LocalContext.current

    Box(
        modifier = GlanceModifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // A tap anywhere in the padded column starts MainActivity.
        Column(
            modifier = widgetModifier(12.dp)
                .clickable(block = {
                    val intent = Intent(context, MainActivity::class.java).apply {
                        // This flag is needed because the activity is started from a context that
                        // is not an Activity.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    context.startActivity(intent)
                }),
            verticalAlignment = Alignment.CenterVertically,
            horizontalAlignment = Alignment.Start
        ) {
            // FillBounds stretches the drawable to exactly coverSize and ignores its aspect ratio.
            // The empty contentDescription gives screen readers no text for the image.
            Image(
                provider = ImageProvider(R.drawable.ripple),
                contentDescription = "",
                modifier = GlanceModifier.width(coverSize.width).height(coverSize.height),
                contentScale = ContentScale.FillBounds
            )
            Spacer(modifier = GlanceModifier.size(10.dp))
            Box(
                modifier = GlanceModifier.fillMaxWidth(),
                contentAlignment = Alignment.BottomStart
            ) {
                Column(modifier = GlanceModifier.fillMaxWidth()) {
                    // The heading and the body lines take their colour from data.color. Only the
                    // time line uses a fixed grey.
                    Text(
                        text = "${data.available} ${data.leftUnit}",
                        style = TextStyle(
                            color = ColorProvider(Color(data.color)),
                            fontSize = headingSize,
                            fontWeight = FontWeight.Bold
                        ),
                        maxLines = 1
                    )
                    // maxLines = 1 keeps the line from wrapping in the compact layout.
                    Text(
                        text = "verbleibend von $maxVolume ${data.maxUnit}",
                        style = TextStyle(
                            color = ColorProvider(Color(data.color)),
                            fontSize = bodySize,
                            fontWeight = FontWeight.Medium
                        ),
                        maxLines = 1
                    )
                    Spacer(modifier = GlanceModifier.size(5.dp))
                    // data.progress is turned into a Float, and VolumeProgressBar expects it in
                    // 0..1. data.volumeState picks which bar layout is used.
                    VolumeProgressBar(progress = data.progress.toFloat(), data.volumeState)
                    Spacer(modifier = GlanceModifier.size(5.dp))
                    // This text has no maxLines, so a long expiry text can wrap onto more lines.
                    Text(
                        text = data.expired,
                        style = TextStyle(
                            color = ColorProvider(Color(data.color)),
                            fontSize = bodySize,
                            fontWeight = FontWeight.Medium
                        )
                    )
                    Spacer(modifier = GlanceModifier.size(5.dp))
                    // The time line always uses the fixed grey, whatever data.color is.
                    Text(
                        text = timeStamp, style = TextStyle(
                            color = ColorProvider(Color(0xFF767676)),
                            fontSize = bodySize,
                            fontWeight = FontWeight.Medium
                        ),
                        maxLines = 1
                    )
                }
            }
        }
    }
}

/**
 * Same structure as AvailableSmall, except that the maximum sits on the heading's row as " / max
 * unit". This saves one line.
 */
@Composable
fun AvailableLarge(
    data: AppWidgetData,
    coverSize: DpSize,
    timeStamp: String,
    headingSize: TextUnit,
    bodySize: TextUnit
) {
    // Uses the same whole-number or two-decimal formatting as AvailableSmall.
    val maxVolume = if (data.maxVolume.fraction() <= 0.0) data.maxVolume.toInt().toString()
    else String.format(Locale.GERMANY, "%.2f", data.maxVolume)
    val context = LocalContext.current

    Box(
        modifier = GlanceModifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = widgetModifier(12.dp)
                .clickable(block = {
                    val intent = Intent(context, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    context.startActivity(intent)
                }),
            verticalAlignment = Alignment.CenterVertically,
            horizontalAlignment = Alignment.Start
        ) {
            Image(
                provider = ImageProvider(R.drawable.ripple),
                contentDescription = "",
                modifier = GlanceModifier.width(coverSize.width).height(coverSize.height),
                contentScale = ContentScale.FillBounds
            )
            Spacer(modifier = GlanceModifier.size(10.dp))
            Box(
                modifier = GlanceModifier.fillMaxWidth(),
                contentAlignment = Alignment.BottomStart
            ) {
                Column(modifier = GlanceModifier.fillMaxWidth()) {
                    // The bold heading and the smaller maximum text sit side by side. Each is
                    // limited to one line.
                    Row {
                        Text(
                            text = "${data.available} ${data.leftUnit}",
                            style = TextStyle(
                                color = ColorProvider(Color(data.color)),
                                fontSize = headingSize,
                                fontWeight = FontWeight.Bold
                            ),
                            maxLines = 1
                        )
                        Text(
                            text = " / $maxVolume ${data.maxUnit}",
                            style = TextStyle(
                                color = ColorProvider(Color(data.color)),
                                fontSize = bodySize,
                                fontWeight = FontWeight.Medium
                            ),
                            maxLines = 1
                        )
                    }
                    Spacer(modifier = GlanceModifier.size(5.dp))
                    // The bar is built the same way as in the compact layout, so both show the
                    // same value.
                    VolumeProgressBar(progress = data.progress.toFloat(), data.volumeState)
                    Spacer(modifier = GlanceModifier.size(5.dp))
                    Text(
                        text = data.expired,
                        style = TextStyle(
                            color = ColorProvider(Color(data.color)),
                            fontSize = bodySize,
                            fontWeight = FontWeight.Medium
                        )
                    )
                    Spacer(modifier = GlanceModifier.size(5.dp))
                    Text(
                        text = timeStamp, style = TextStyle(
                            color = ColorProvider(Color(0xFF767676)),
                            fontSize = bodySize,
                            fontWeight = FontWeight.Medium
                        ),
                        maxLines = 1
                    )
                }
            }
        }
    }
}

/**
 * modifier.then(GlanceModifier) adds the empty modifier, so the caller's modifier is used as
 * given.
 */
@Composable
fun MessageContent(modifier: GlanceModifier, message: String, textSize: TextUnit) {
    Column(
        modifier = modifier.then(GlanceModifier)
    ) {
        Text(
            text = message,
            style = TextStyle(
                color = ColorProvider(Color(0xFF767676)),
                fontSize = textSize,
                fontWeight = FontWeight.Medium
            )
        )
        Spacer(modifier = GlanceModifier.size(15.dp))
        // The bar is always empty, and the LOW state selects the limited bar layout.
        VolumeProgressBar(progress = 0f, volumeState = VolumeState.LOW)
    }
}

/**
 * Draws only the widget background with 16 dp padding, filled to the full size, and has no
 * content.
 */
@Composable
fun Placeholder() {
    Box(
        modifier = widgetModifier(16.dp).then(GlanceModifier.fillMaxSize()),
        contentAlignment = Alignment.Center
    ) { }
}

/**
 * Builds the bar as RemoteViews, which lets it use an XML progress layout and not a Glance
 * component.
 */
@Composable
fun VolumeProgressBar(@FloatRange(from = 0.0, to = 1.0) progress: Float, volumeState: VolumeState) {
    val packageName = LocalContext.current.packageName

    // LOW uses limited_progress_bar and every other state uses linear_progress_bar.
    val views =
        if (volumeState == VolumeState.LOW) RemoteViews(packageName, R.layout.limited_progress_bar)
        else RemoteViews(packageName, R.layout.linear_progress_bar)
    // Both layouts must contain a view with the id linear_progress_indicator, or this call has no
    // target. Progress is scaled to 0..100 and cut down, not rounded: 0.456 becomes 45.6 and then
    // 45.
    views.setInt(R.id.linear_progress_indicator, "setProgress", (100 * progress).toInt())
    // The embedded views fill the width at a fixed height of 20 dp.
    AndroidRemoteViews(
        views,
        modifier = GlanceModifier.fillMaxWidth().height(20.dp)
    )
}

/**
 * Shows a message in place of amounts, still with the cover image and a time line. A tap opens
 * MainActivity.
 */
@Composable
fun Unavailable(message: String, coverSize: DpSize, textSize: TextUnit) {
    // This uses the current time, not a data timestamp, so the line shows when the widget was last
    // drawn.
    val timeStamp = SimpleDateFormat("dd.MM, HH:mm").format(Date())

    val context = LocalContext.current

    Box(
        modifier = GlanceModifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Uses 14 dp padding and lays out its children in the default top-start order. No centring
        // is set here.
        Column(
            modifier = widgetModifier(14.dp)
                .clickable(block = {
                    val intent = Intent(context, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    context.startActivity(intent)
                })
        ) {
            // Crop fills coverSize and keeps the drawable's aspect ratio by cutting off its edges.
            // The available layouts stretch the image with FillBounds instead.
            Image(
                provider = ImageProvider(R.drawable.ripple),
                contentDescription = "",
                modifier = GlanceModifier.width(coverSize.width).height(coverSize.height),
                contentScale = ContentScale.Crop
            )
            Spacer(modifier = GlanceModifier.size(5.dp))
            Box(
                modifier = GlanceModifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // The top padding and the TopStart box put the message close under the image.
                Column(modifier = GlanceModifier.fillMaxWidth().padding(top = 5.dp)) {
                    // MessageContent draws the grey message and an empty LOW bar. The time line
                    // follows after a 10 dp gap.
                    MessageContent(GlanceModifier.fillMaxWidth(), message, textSize)
                    Spacer(modifier = GlanceModifier.size(10.dp))
                    Text(
                        text = "Stand: $timeStamp Uhr",
                        modifier = GlanceModifier.fillMaxWidth(),
                        style = TextStyle(
                            color = ColorProvider(Color(0xFF767676)),
                            fontSize = textSize,
                            fontWeight = FontWeight.Medium
                        ),
                        maxLines = 1
                    )
                }
            }
        }
    }
}

// Only sp sizes are scaled down, and only by factors above 1
fun TextUnit.shrinkText(shrinkBy: Float): TextUnit =
    if (isSp && shrinkBy > 1f) this / shrinkBy else this

// Helper Functions
fun Double.fraction(): Double = this - this.toInt()
