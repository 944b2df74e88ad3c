/*
 * Immutable snapshot of volume figures, expiry text, timestamp, color and VolumeState, encodable
 * with kotlinx.serialization.
 */
package de.jalvenex.android.widget

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class AppWidgetData(
    val available: String,
    val leftUnit: String,
    val maxUnit: String,
    val maxVolume: Double,
    val progress: Double,
    val expired: String,
    val timestamp: Long,
    val color: Int,
    val volumeState: VolumeState,
)
