package app.logging

/**
 * Each method checks the backend's level first, so a disabled level skips the backend call. A null
 * tag is logged as the literal text "null" because the backend only takes a non-null tag.
 */
class Logger2 {

    companion object {

        @JvmStatic
        fun verbose(tag: String?, msg: String) {
            val b = LogBackend
            val value = b.isVerboseEnabled()
            if (value) {
                b.verbose(tag ?: "null", msg)
            }
        }

        @JvmStatic
        @JvmOverloads
        fun debug(tag: String?, msg: String, throwable: Throwable? = null) {
            val b = LogBackend
            val value = b.isDebugEnabled()
            if (value) {
                b.debug(tag ?: "null", msg, throwable)
            }
        }

        @JvmStatic
        fun info(tag: String?, msg: String) {
            val b = LogBackend
            val value = b.isInfoEnabled()
            if (value) {
                b.info(tag ?: "null", msg)
            }
        }

        @JvmStatic
        fun warn(tag: String?, msg: String) {
            val b = LogBackend
            val value = b.isWarnEnabled()
            if (value) {
                b.warn(tag ?: "null", msg)
            }
        }

        @JvmStatic
        @JvmOverloads
        fun error(tag: String?, msg: String, throwable: Throwable? = null) {
            val b = LogBackend
            val value = b.isErrorEnabled()
            if (value) {
                b.error(tag ?: "null", msg, throwable)
            }
        }

    }


}
