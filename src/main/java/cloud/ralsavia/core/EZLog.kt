/*
 * Wraps a KmLog logger created from the given tag and lets each call through only if it matches
 * the configured level: ALL passes every call, and any other level passes just its own method.
 */
package cloud.ralsavia.core

import org.lighthousegames.logging.KmLog
import org.lighthousegames.logging.logging

/**
 * [logLevel] Logging level
 * */
class EZLog(logTag: String, private val logLevel: LogLevel) {
    private val log: KmLog = logging(logTag)

    private fun all() = logLevel == LogLevel.ALL
    private fun notNone() = logLevel != LogLevel.NONE

    fun d(msg: String) {
        // With WARN set, only w writes, and d, i and e stay silent.
        if (all() || notNone() && logLevel == LogLevel.DEBUG) {
            log.debug { msg }
        }
    }

    fun e(throwable: Throwable) {
        if (all() || notNone() && logLevel == LogLevel.ERROR) {
            // Falls back to toString() when the throwable carries no message.
            log.error { throwable.message ?: throwable.toString() }
        }
    }

    fun i(msg: String) {
        if (all() || notNone() && logLevel == LogLevel.INFO) {
            log.info { msg }
        }
    }

    fun w(msg: String) {
        if (all() || notNone() && logLevel == LogLevel.WARN) {
            log.warn { msg }
        }
    }

    fun e(msg: String) {
        if (all() || notNone() && logLevel == LogLevel.ERROR) {
            log.error { msg }
        }
    }

    companion object {
        private const val TAG = "ralsavia"
    }
}
