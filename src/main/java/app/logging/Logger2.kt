/*
 * Static, Java-callable logging entry points that forward to LogBackend only when that level is
 * enabled, so disabled levels cost a single flag check. A null tag is passed on as the literal
 * string "null".
 */
package app.logging

class Logger2 {

    companion object {

        @JvmStatic
        fun verbose(tag: String?, msg: String) {
            if (LogBackend.isVerboseEnabled()) {
                LogBackend.verbose(tag ?: "null", msg)
            }
        }

        @JvmStatic
        @JvmOverloads
        fun debug(tag: String?, msg: String, throwable: Throwable? = null) {
            if (LogBackend.isDebugEnabled()) {
                LogBackend.debug(tag ?: "null", msg, throwable)
            }
        }

        @JvmStatic
        fun info(tag: String?, msg: String) {
            if (LogBackend.isInfoEnabled()) {
                LogBackend.info(tag ?: "null", msg)
            }
        }

        @JvmStatic
        fun warn(tag: String?, msg: String) {
            if (LogBackend.isWarnEnabled()) {
                LogBackend.warn(tag ?: "null", msg)
            }
        }

        /**
         * Like debug, the throwable is optional and may be null.
         */
        @JvmStatic
        @JvmOverloads
        fun error(tag: String?, msg: String, throwable: Throwable? = null) {
            if (LogBackend.isErrorEnabled()) {
                LogBackend.error(tag ?: "null", msg, throwable)
            }
        }

    }


}
