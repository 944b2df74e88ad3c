package app.logging

/**
 * Records timestamped events and, on dump, logs the time elapsed between them.
 * @param label prefix for every logged line
 * @param tag optional tag for logging - default is TimingLog which isn't too useful, so if you're using this, you might want to pass your own
 */
class TimingLog(private val label: String, tag: String? = null) {
    private val tag = tag ?: LogBackend.tagFor("TimingLog").value()
    private data class Timing(val time: Long, val msg: String, val isVerbose: Boolean)

    private val timings = ArrayList<Timing>()

    init {
        // This baseline entry means timings is never empty, so dump can read timings[0] and last()
        // safely.
        addEntry("", false)
    }

    /** add an event to be reported -- always reported on dump if present */
    fun addEntry(msg: String, verbose: Boolean) {
        timings.add(Timing(PlatformInfo.nanoTime(), msg, verbose))
    }

    // Note we're lazy here - i.e. logline isn't evaluated unless verbose logging is enabled.
    @Suppress("unused")
    fun addLazy(msg: () -> Any?) {
        if (LogBackend.isVerboseEnabled()) addEntry(msg().toString(), false)
    }

    /**
     * add a verbose-marked event to be reported on dump - but only if warn logging is enabled
     * @param msg is only evaluated if warn logging is enabled (to avoid logging overhead)
     */
    @Suppress("unused")
    fun addVerboseLazy(msg: () -> Any?) {
        if (LogBackend.isWarnEnabled()) addEntry(msg().toString(), true)
    }

    /**
     * report all events (timings are reported verbose)
     * @param minMillis optional - if provided, only dump if the total elapsed time is at least this many milliseconds
     */
    fun dump(minMillis: Long = 0) {
        // Output always goes to verbose, even when only the baseline entry exists and verbose is
        // enabled.
        if (LogBackend.isVerboseEnabled() || timings.size>1) {
            val first = timings[0]
            val last = timings.last()
            val max = last.time - first.time
            // Times are in nanoseconds, so minMillis=5 means skip when under 5,000,000 ns.
            if (minMillis>0 && max < 1000000*minMillis) return
            LogBackend.verbose(tag, "$label: begin TimingLog")
            var lastTime = first.time
            var lastVerbose = lastTime
            for (i in 1 until timings.size) {
                val ent = timings[i]
                val time = ent.time
                val msg = ent.msg
                val indent = if (ent.isVerbose) "         " else "     "
                // Verbose entries measure from the entry just before them. Other entries measure
                // from the previous non-verbose entry, so they span any verbose entries in
                // between.
                val t = if (ent.isVerbose) formatDelta(time, lastTime) else formatDelta(time, lastVerbose)
                LogBackend.verbose(tag, "$label:$indent$t $msg")
                if (!ent.isVerbose) lastVerbose = time
                lastTime = time
            }
            LogBackend.verbose(tag, "$label: end ${formatDelta(lastTime, first.time)}")
        }
        // Clears the entries and starts a new baseline, so the next dump measures from here.
        reset()
    }

    private fun formatDelta(time: Long, since: Long) = format(((time - since).toFloat()/1000000), 3) + " ms"


    companion object {
        /** truncates the decimal representation of [f] to [i] digits after the point */
        fun format(f: Float, i: Int): String {
            val s = f.toString()
            val rp = s.indexOf('.', 0, false)
            return if (rp >= 0 && rp < s.length - i) {
                s.substring(0..(rp + i))
            } else {
                s
            }
        }

    }

    fun reset() {
        timings.clear()
        addEntry("", false)
    }
}
