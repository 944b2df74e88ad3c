package app.logging

import android.util.Log

/**
 * Where [Logger2] and [TimingLog] write: Android's Log. Every level is written while
 * [PlatformInfo.isLoggingEnabled] holds; [setup] reads it again.
 */
object LogBackend {
    private var enabled = PlatformInfo.isLoggingEnabled

    fun setup() {
        enabled = PlatformInfo.isLoggingEnabled
    }

    fun isVerboseEnabled() = enabled
    fun isDebugEnabled() = enabled
    fun isInfoEnabled() = enabled
    fun isWarnEnabled() = enabled
    fun isErrorEnabled() = enabled

    fun verbose(tag: String, msg: String) {
        Log.v(tag, msg)
    }

    fun debug(tag: String, msg: String, throwable: Throwable?) {
        Log.d(tag, msg, throwable)
    }

    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun error(tag: String, msg: String, throwable: Throwable?) {
        Log.e(tag, msg, throwable)
    }

    /** The tag for a class name, cut to the 23 characters that Android's Log takes. */
    fun tagFor(name: String) = Tag(name.take(23))

    class Tag(private val name: String) {
        fun value() = name
    }
}
