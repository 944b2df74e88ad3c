/*
 * Levels from silent to everything; NONE turns all SDK logging off.
 */
package cloud.ralsavia.core

/** How much the push SDK logs: [EZLog] writes a level when it is the one set, or [ALL]; [NONE] writes nothing. */
enum class LogLevel {
    NONE,
    ERROR,
    WARN,
    INFO,
    DEBUG,
    ALL,
}
