/*
 * Checks the bit-flag log level, and that Logger2 and TimingLog write through android.util.Log,
 * using Robolectric's ShadowLog to read the output back.
 */
package app.logging

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoggingTest {

    @Test
    fun variableLogLevelEnablesTheLevelsOfItsBitFlags() {
        // 3 is binary 11, the two lowest flags, which the assertion shows are error and warn.
        val errorAndWarn = VariableLogLevel(3)
        assertEquals(listOf(true, true, false, false, false),
            with(errorAndWarn) { listOf(isError, isWarn, isInfo, isDebug, isVerbose) })
        val debug = VariableLogLevel(LogLevel2.Debug)
        assertEquals(listOf(true, true, true, true, false), with(debug) { listOf(isError, isWarn, isInfo, isDebug, isVerbose) })
    }

    @Test
    fun logger2AndTimingLogWriteThroughAndroidLog() {
        Logger2.error(null, "boom")
        val timing = TimingLog("load", "Timing")
        timing.addEntry("parsed", false)
        timing.dump()

        val logs = ShadowLog.getLogs().map { Triple(it.type, it.tag, it.msg) }
        // A null tag is logged as the string "null".
        assertTrue(Triple(Log.ERROR, "null", "boom") in logs)
        // The timing lines arrive in order: begin, then one line per entry with its elapsed
        // milliseconds, then end.
        val timings = logs.filter { it.second == "Timing" }.map { it.third }
        assertEquals("load: begin TimingLog", timings[0])
        assertTrue(timings[1], timings[1].matches(Regex("load: +[0-9.]+ ms parsed")))
        assertTrue(timings[2], timings[2].matches(Regex("load: end [0-9.]+ ms")))
    }
}
