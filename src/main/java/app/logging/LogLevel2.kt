package app.logging

/**
 * A level and everything above it, as the bit flags that [VariableLogLevel] reads: error=1, warn=2,
 * info=4, debug=8, verbose=16.
 */
enum class LogLevel2(val level: Int) {
    Verbose(31),
    Debug(15),
    Info(7),
    Warn(3),
    Error(1),
    Off(0),
}
