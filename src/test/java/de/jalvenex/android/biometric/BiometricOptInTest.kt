package de.jalvenex.android.biometric

import android.hardware.biometrics.BiometricManager
import android.view.View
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager

/** The biometric opt-in after login, with the device's fingerprint sensor. */
@RunWith(RobolectricTestRunner::class)
class BiometricOptInTest {
    private val run = AppRun()

    @Before
    fun deviceHasAFingerprint() {
        Shadow.extract<ShadowBiometricManager>(RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
    }

    @After
    fun stop() = run.close()

    private fun enable() {
        run.login("4917012345678", "sommer2026")
        run.idleUntil { run.destination == R.id.biometricAuthFragment }
        run.activity.findViewById<View>(R.id.submit_button)!!.performClick()
        run.idle(1)
    }

    @Test
    fun aRecognisedFingerStoresTheEncryptedPasswordAndGoesToWebLogin() {
        enable()
        run.finger(recognised = true)
        run.idleUntil { run.destination == R.id.WebViewFragment }
        val stored = SecuredPreferences.getBioAuthObject()
        assertTrue(stored.isActive)
        assertFalse(stored.encrypted.isNullOrEmpty() || stored.encrypted == "sommer2026")
    }

    @Test
    fun aCancelledPromptStays() {
        enable()
        run.finger(recognised = false)
        run.idle(1)
        assertEquals(R.id.biometricAuthFragment, run.destination)
        assertFalse(SecuredPreferences.getBioAuthObject().isActive)
    }

    @Test
    fun thePortalsToggleTurnsBiometricLoginOnAndOff() {
        run.toPortal()
        val webView = run.activity.findViewById<WebView>(R.id.web_view)!!
        val app = shadowOf(webView).getJavascriptInterface("App") as AppJsInterface
        app.toggleBioAuth()
        run.idle(1)
        run.finger(recognised = true)
        run.idleUntil { shadowOf(webView).lastEvaluatedJavascript == "window.WebView.setBioAuthStatus(true);" }
        assertTrue(SecuredPreferences.getBioAuthObject().isEncryptionActive)

        app.toggleBioAuth()
        run.idleUntil { shadowOf(webView).lastEvaluatedJavascript == "window.WebView.setBioAuthStatus(false);" }
        assertFalse(SecuredPreferences.getBioAuthObject().isEncryptionActive)
        assertTrue(SecuredPreferences.getBioAuthObject().deactivateFromUser)
    }
}
