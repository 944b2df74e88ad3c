/*
 * Reads one boolean resource into an immutable value. Only Builder can create an AppConfig, and it
 * reads the resource again on each build.
 */
package config

import android.content.Context
import de.jalvenex.android.R

/** The app's own settings: [isEnabled] tells whether the app may open home directly. */
class AppConfig private constructor(private val enabled: Boolean) {
    fun isEnabled() = enabled

    class Builder(private val context: Context) {
        fun build() = AppConfig(context.resources.getBoolean(R.bool.app_config_enabled))
    }
}
