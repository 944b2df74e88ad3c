/*
 * Drives the biometric opt-in through AppRun, with a fingerprint enrolled before each test and the
 * run closed after it. A recognised finger must store an active, encrypted password and move on to
 * the web view. A rejected finger must leave the app on the biometric screen with nothing
 * activated. The portal's JavaScript toggle must switch encryption on and off. Every check reads
 * SecuredPreferences directly, so it sees what the app stored, not what it shows.
 */
package de.jalvenex.android.biometric

import de.jalvenex.android.fingerprintEnrolled
import de.jalvenex.android.idle
import de.jalvenex.android.idleUntil
import android.webkit.WebView
import util.AppJsInterface
import org.robolectric.Shadows.shadowOf
import app.push.SecuredPreferences
import de.jalvenex.android.AppRun
import de.jalvenex.android.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The biometric opt-in after login, with the device's fingerprint sensor. */
@RunWith(RobolectricTestRunner::class)
class BiometricOptInTest {
    private val run = AppRun()

    @Before
    fun deviceHasAFingerprint() {
        fingerprintEnrolled()
    }

    @After
    fun stop() = run.close()

    @Test
    fun aRecognisedFingerStoresTheEncryptedPasswordAndGoesToWebLogin() {
        run.enableBiometric()
        run.finger(recognised = true)
        idleUntil { run.destination == R.id.WebViewFragment }
        val stored = SecuredPreferences.getBioAuthObject()
        assertTrue(stored.isActive)
        // The stored secret must be present and must differ from the plain password "sommer2026".
        assertFalse(stored.encrypted.isNullOrEmpty() || stored.encrypted == "sommer2026")
    }

    @Test
    fun aCancelledPromptStays() {
        run.enableBiometric()
        run.finger(recognised = false)
        idle(1)
        assertEquals(R.id.biometricAuthFragment, run.destination)
        assertFalse(SecuredPreferences.getBioAuthObject().isActive)
    }

    @Test
    fun thePortalsToggleTurnsBiometricLoginOnAndOff() {
        run.toPortal()
        val webView = run.webView
        val app = shadowOf(webView).getJavascriptInterface("App") as AppJsInterface
        app.toggleBioAuth()
        idle(1)
        run.finger(recognised = true)
        // The app answers the page by evaluating JavaScript, and waiting for that exact call shows
        // when the toggle has finished.
        idleUntil { shadowOf(webView).lastEvaluatedJavascript == "window.WebView.setBioAuthStatus(true);" }
        assertTrue(SecuredPreferences.getBioAuthObject().isEncryptionActive)

        app.toggleBioAuth()
        idleUntil { shadowOf(webView).lastEvaluatedJavascript == "window.WebView.setBioAuthStatus(false);" }
        assertFalse(SecuredPreferences.getBioAuthObject().isEncryptionActive)
        // Switching off through the toggle also records that the user did it.
        assertTrue(SecuredPreferences.getBioAuthObject().deactivateFromUser)
    }
}
