/*
 * Drives the app through AppRun against its local backend. A stored account logs in and reaches
 * biometric setup; a wrong password shows the error dialog and stores no token; each login link
 * opens the WebView on its own path; and an expired session logs in again with the stored
 * credentials. Each step waits with idleUntil for a visible condition before asserting.
 */
package app.login

import de.jalvenex.android.fingerprintEnrolled
import de.jalvenex.android.idle
import de.jalvenex.android.idleUntil
import android.app.AlertDialog
import android.view.View
import android.webkit.WebView
import app.auth.NetworkState
import de.jalvenex.android.ui.fragment.webview.WebViewFragment
import app.push.SecuredPreferences
import de.jalvenex.android.AppRun
import de.jalvenex.android.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * A fresh app run for each test, closed after each one.
     */
    private val run = AppRun()

    @After
    fun stop() = run.close()

    @Test
    fun aStoredAccountLogsInAndStoresItsTokens() {
        run.login("4917012345678", "sommer2026")
        idleUntil { run.destination != R.id.login }
        // The stored number differs from the login name by its first two digits.
        assertEquals("17012345678", SecuredPreferences.getMsisdn())
        assertTrue(SecuredPreferences.getRefreshToken().isNotEmpty())
        assertEquals(R.id.biometricAuthFragment, run.destination)
    }

    @Test
    fun aWrongPasswordShowsTheLoginError() {
        run.login("4917012345678", "falsch")
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Rufnummer oder Passwort sind nicht korrekt.", shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message)
        assertEquals(R.id.login, run.destination)
        assertEquals("", SecuredPreferences.getAccessToken())
    }

    @Test
    fun eachLinkOpensTheWebViewOnItsPage() {
        run.launch()
        // Each link is clicked from the login screen. Its URL is checked as the backend base
        // without a trailing slash, followed by the path and the c_id query. Popping the back
        // stack returns to login for the next link.
        mapOf(
            R.id.register_link to "/registrieren", R.id.forgot_password_link to "/passwort-vergessen",
            R.id.order_link to "/bestellen", R.id.sim_activation_link to "/sim-aktivieren", R.id.help_link to "/hilfe",
        ).forEach { (link, path) ->
            idleUntil { run.destination == R.id.login && run.activity.findViewById<View>(link)?.isShown == true }
            run.activity.findViewById<View>(link)!!.performClick()
            // Waits until the WebView has loaded some URL, so the check below sees this link's
            // load.
            idleUntil { run.activity.findViewById<WebView>(R.id.web_view)?.let { shadowOf(it).lastLoadedUrl } != null }
            val webView = run.webView
            assertEquals(run.backend.url.removeSuffix("/") + path + "?c_id=app_loginpage", shadowOf(webView).lastLoadedUrl)
            run.navController.popBackStack()
        }
    }

    @Test
    fun anExpiredSessionLogsInAgainWithTheStoredCredentials() {
        // Credentials stay stored only with biometric login on.
        fingerprintEnrolled()
        run.enableBiometric()
        run.finger(recognised = true)
        idleUntil { run.destination == R.id.WebViewFragment }
        val before = SecuredPreferences.getAccessToken()
        // The portal fragment is taken from the nav host's primary navigation fragment so the test
        // can call onRetry on it directly.
        val portal = run.navHost.childFragmentManager.primaryNavigationFragment as WebViewFragment
        portal.onRetry(NetworkState.SessionExpired)
        idleUntil { SecuredPreferences.getAccessToken() != before }
        assertEquals(R.id.WebViewFragment, run.destination)
        assertTrue(shadowOf(portal.webView).lastLoadedUrl.endsWith("/applogin?c_id=app_bioauthpage"))

        // A password that no longer holds is refused (401): only logged, the session stays as it was.
        val current = SecuredPreferences.getAccessToken()
        SecuredPreferences.setPassword("alt")
        portal.onRetry(NetworkState.SessionExpired)
        // With no token change to wait for, the test idles for a fixed amount and then checks that
        // nothing changed.
        idle(3)
        assertEquals(current, SecuredPreferences.getAccessToken())
        assertEquals(R.id.WebViewFragment, run.destination)
    }
}
