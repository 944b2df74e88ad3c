/*
 * A session counts only when both stored tokens are non-empty, so an empty access or refresh token
 * alone makes hasSession false.
 */
package util

import app.push.SessionCookies
import app.push.SecuredPreferences

/** The portal session: both tokens held, and the session cookie that the web pages set. */
object SessionManager {
    fun hasSession(): Boolean =
        SecuredPreferences.getAccessToken().isNotEmpty() && SecuredPreferences.getRefreshToken().isNotEmpty()

    fun getSessionId(): String? = SessionCookies.sessionId()

    fun clear() = SessionCookies.clearSessionCookie()
}
