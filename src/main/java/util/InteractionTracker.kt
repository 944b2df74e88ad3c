/*
 * Stores the current wall-clock time in milliseconds in secured preferences on every call.
 */
package util

import app.push.SecuredPreferences

/** The user's last tap in the portal: the time the session's age is measured from. */
object InteractionTracker {
    fun onUserInteraction() = SecuredPreferences.setLastTimestamp(System.currentTimeMillis())
}
