/*
 * Sealed, serializable set of widget states: loaded data, still loading, or unavailable with an
 * explanatory message.
 */
package de.jalvenex.android.widget

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
sealed class AppWidgetState {
    @Keep
    @Serializable
    data class Available(
        val data: AppWidgetData,
    ) : AppWidgetState()

    @Keep
    @Serializable
    object Loading : AppWidgetState()

    @Keep
    @Serializable
    data class Unavailable(
        val message: String,
    ) : AppWidgetState()
}
