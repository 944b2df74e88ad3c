package app.push

import android.webkit.CookieManager
import config.BaseUrlProvider

/** The portal's session cookie in the WebView's cookie store. */
object SessionCookies {
    const val NAME = "SESSION"

    fun sessionId(): String? = CookieManager.getInstance().getCookie(BaseUrlProvider.getBaseUrl())
        ?.split(";")?.map { it.trim().split("=", limit = 2) }
        ?.firstOrNull { it[0] == NAME }?.getOrNull(1)

    fun clearSessionCookie() {
        CookieManager.getInstance().setCookie(BaseUrlProvider.getBaseUrl(), "$NAME=; Max-Age=0")
        CookieManager.getInstance().flush()
    }
}
