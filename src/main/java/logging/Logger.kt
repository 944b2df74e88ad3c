/*
 * Sends all app logs to Logger2 under one tag. An error with no message is logged with the
 * throwable's toString instead.
 */
package logging

import app.logging.Logger2

/** The app's log: errors and debug lines under one tag, through [Logger2]. */
object Logger {
    private const val TAG = "Jalvenex"

    fun e(throwable: Throwable) = Logger2.error(TAG, throwable.message ?: throwable.toString(), throwable)

    fun d(message: String) = Logger2.debug(TAG, message)
}
