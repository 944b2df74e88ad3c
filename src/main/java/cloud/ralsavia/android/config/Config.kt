/*
 * Notification settings: log level, channel id and name, icon resource and endpoint URL.
 */
package cloud.ralsavia.android.config

import androidx.annotation.DrawableRes

data class Config(
    var logLevel: LogLevel = LogLevel.ALL,
    var channelId: String,
    var channelName: String,
    @DrawableRes var icon: Int,
    var endpoint: String = "https://api.notify-service.example"
)
