package app.logging

/** Which levels a logger writes. */
interface LogLevelFlags {
    val isVerbose: Boolean
    val isDebug: Boolean
    val isInfo: Boolean
    val isWarn: Boolean
    val isError: Boolean
}
