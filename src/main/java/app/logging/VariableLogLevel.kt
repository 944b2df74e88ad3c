/*
 * Decodes an integer bitmask into per-level log flags, and calls LogBackend.setup whenever an
 * instance is constructed.
 */
package app.logging

class VariableLogLevel(private val level: Int) : LogLevelFlags {
    init {
        LogBackend.setup()
    }

    constructor(logLevel: LogLevel2 = LogLevel2.Verbose): this(logLevel.level)

    /**
     * Each flag is true only when its bit is set, for example level 24 (16 + 8) enables verbose
     * and debug but not error, warn or info.
     */
    override val isDebug: Boolean
        get() = level and 8> 0

    override val isVerbose: Boolean
        get() = level and 16> 0

    override val isError: Boolean
        get() = level and 1> 0

    override val isInfo: Boolean
        get() = level and 4> 0
    override val isWarn: Boolean
        get() = level and 2> 0


    override fun toString(): String {
        return "VariableLogLevel(level=$level verbose:$isVerbose debug:$isDebug info:$isInfo warn:$isWarn error:$isError)"
    }

}
