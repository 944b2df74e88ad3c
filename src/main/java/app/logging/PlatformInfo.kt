package app.logging

import android.os.Build

actual object PlatformInfo {
    actual val isTestMode: Boolean = false

    actual val isProfiling: Boolean = false
    actual val isTracing: Boolean = false
    actual val isLoggingEnabled: Boolean = true
    actual val osName: String = "Android"
    /**
     * SDK_INT is widened to Double to fit the shared sdkVersion type.
     */
    actual val sdkVersion: Double = Build.VERSION.SDK_INT.toDouble()
    actual val release: String = Build.VERSION.RELEASE
    /**
     * Monotonic clock, so differences between readings are durations in nanoseconds.
     */
    actual fun nanoTime(): Long = System.nanoTime()
}
