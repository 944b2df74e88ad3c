/*
 * Serializable two-level flag, NORMAL or LOW, kept intact by code shrinking.
 */
package de.jalvenex.android.widget

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
enum class VolumeState {
    NORMAL,
    LOW,
}
