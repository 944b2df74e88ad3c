/*
 * Carries a WebView error message and cause; without an explicit cause, a new RuntimeException
 * with the same message is used.
 */
package de.jalvenex.android.exception

/**
 * Exception used for WebView errors.
 */
class WebViewException(
    private val errorMessage: String,
    private val errorCause: Throwable = RuntimeException(errorMessage),
) : RuntimeException(errorMessage, errorCause) {

    /**
     * These overrides expose cause and message as non-null types.
     */
    override val cause: Throwable
        get() = errorCause

    override val message: String
        get() = errorMessage
}
