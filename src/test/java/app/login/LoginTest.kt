package app.login

import android.app.AlertDialog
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
    private val run = AppRun()

    @After
    fun stop() = run.close()

    @Test
    fun aStoredAccountLogsInAndStoresItsTokens() {
        run.login("4917012345678", "sommer2026")
        run.idleUntil { run.destination != R.id.login }
        assertEquals("4917012345678", SecuredPreferences.getMsisdn())
        assertTrue(SecuredPreferences.getRefreshToken().isNotEmpty())
        assertEquals(R.id.biometricAuthFragment, run.destination)
    }

    @Test
    fun aWrongPasswordShowsTheLoginError() {
        run.login("4917012345678", "falsch")
        run.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Rufnummer oder Passwort sind nicht korrekt.", shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message)
        assertEquals(R.id.login, run.destination)
        assertEquals("", SecuredPreferences.getAccessToken())
    }
}
