package cloud.ralsavia.android

import cloud.ralsavia.core.LogLevel

/** The SDK's Android-side log, at the level the app configured (none before configure). */
internal object EZLog {
    private val log: cloud.ralsavia.core.EZLog
        get() = cloud.ralsavia.core.EZLog("RalsaVia", if (RalsaVia.isConfigured) RalsaVia.config.logLevel else LogLevel.NONE)

    fun d(msg: String) = log.d(msg)
    fun i(msg: String) = log.i(msg)
    fun w(msg: String) = log.w(msg)
    fun e(msg: String) = log.e(msg)
    fun e(throwable: Throwable) = log.e(throwable)
}
