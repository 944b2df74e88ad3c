/*
 * Supplies fixed platform flags, Android version details from Build.VERSION, and a nanosecond
 * clock.
 */
package app.logging

import android.os.Build

object PlatformInfo {
    val isTestMode: Boolean = false

    val isProfiling: Boolean = false
    val isTracing: Boolean = false
    val isLoggingEnabled: Boolean = true
    val osName: String = "Android"
    /**
     * The SDK level is stored as a Double, so 33 becomes 33.0.
     */
    val sdkVersion: Double = Build.VERSION.SDK_INT.toDouble()
    val release: String = Build.VERSION.RELEASE
    fun nanoTime(): Long = System.nanoTime()
}
