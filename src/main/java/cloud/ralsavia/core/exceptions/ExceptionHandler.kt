/*
 * Passes reported exceptions and their severity to one callback held in a process-wide singleton.
 */
package cloud.ralsavia.core.exceptions

object ExceptionHandler {

    enum class Severity {
        LOW, MEDIUM, HIGH
    }

    private var callback: ((Exception, Severity) -> Unit)? = null

    /**
     * Does nothing until setExceptionCallback has run; each new callback replaces the last.
     */
    fun handleException(exception: Exception, severity: Severity = Severity.HIGH) {
        callback?.invoke(exception, severity)
    }

    fun setExceptionCallback(callback: (Exception, Severity) -> Unit) {
        this.callback = callback
    }
}
