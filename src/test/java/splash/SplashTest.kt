/*
 * Tests what the splash screen decides at start, each test through a fresh AppRun. Without a
 * session it goes on to login. Maintenance ends a session. A session with biometrics goes to the
 * web view. An unreachable backend gives the error state and then retries. A remote minimum
 * version forces the update dialog. Remote values live in FirebaseRemoteConfig.remoteValues, so
 * stop clears them after each test, and latestDialogText reads whichever AlertDialog was shown
 * last.
 */
package splash

import de.jalvenex.android.idleUntil
import android.app.AlertDialog
import app.auth.BioAuthModel
import app.push.SecuredPreferences
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import de.jalvenex.android.AppRun
import de.jalvenex.android.R
import de.jalvenex.android.ui.UiModel
import de.jalvenex.android.ui.UiState
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private val run = AppRun()

    @After
    fun stop() {
        run.close()
        // remoteValues belongs to a companion object and outlives the test, so the next test would
        // otherwise still see the minimum version.
        FirebaseRemoteConfig.remoteValues.clear()
    }

    /**
     * Prefers the dialog's message and falls back to its title; null when no AlertDialog was
     * shown.
     */
    private fun latestDialogText() = (ShadowDialog.getLatestDialog() as? AlertDialog)
        ?.let { org.robolectric.Shadows.shadowOf(it).message?.toString() ?: org.robolectric.Shadows.shadowOf(it).title?.toString() }

    @Test
    fun withoutMaintenanceOrSessionTheSplashGoesOnToOnboarding() {
        run.launch()
        // Checked before any idling: the app starts on the splash and leaves it only after its
        // checks.
        assertEquals(R.id.splash, run.destination)
        idleUntil { run.destination != R.id.splash }
        assertEquals(R.id.login, run.destination)
    }

    @Test
    fun maintenanceWithASessionShowsTheInfoDialogAndEndsTheSession() {
        // Set before launch, so the first maintenance check already finds it active.
        run.backend.maintenanceActive = true
        // A refresh token stands for a session left from an earlier start.
        SecuredPreferences.setRefreshToken("earlier-session")
        run.launch()
        idleUntil { run.destination == R.id.login }
        assertTrue(SecuredPreferences.isMaintenanceMode())
        assertEquals("", SecuredPreferences.getRefreshToken())
        assertTrue(latestDialogText()!!.contains("Wartungsarbeiten"))
    }

    @Test
    fun aSessionWithBiometricsOnGoesHome() {
        SecuredPreferences.setRefreshToken("earlier-session")
        // Biometrics active with an encrypted value lets the session go straight to the web view.
        SecuredPreferences.setBioAuthObject(BioAuthModel(isActive = true, encrypted = "c2VjcmV0", skippedRequest = false, deactivateFromUser = false))
        run.launch()
        idleUntil { run.destination != R.id.splash }
        assertEquals(R.id.WebViewFragment, run.destination)
    }

    @Test
    fun backendDownShowsTheErrorScreenAndTheRetryChecksAgain() {
        // With the backend closed, every request fails, as when the service is down.
        run.backend.close()
        run.launch()
        val states = mutableListOf<UiState>()
        // Collects every emitted state, because idleUntil then checks the whole history and a
        // short-lived state can't slip by between checks.
        run.activity.lifecycleScope.launch { uiModel().uiState.collect { states += it } }
        idleUntil { states.any { it is UiState.ErrorState } }
        // The retry fires after its delay and the check runs again, still on the splash.
        idleUntil { states.any { it is UiState.ErrorState && it.isLoading } }
        assertEquals(R.id.splash, run.destination)
    }

    /**
     * Scoped to the activity, so this is the UiModel instance that the splash updates.
     */
    private fun uiModel() = ViewModelProvider(run.activity)[UiModel::class.java]

    @Test
    fun aRemoteMinimumAboveThisBuildShowsTheUpdateDialog() {
        // Set before launch so that fetchAndActivate picks it up; it only has to be above this
        // build's version.
        FirebaseRemoteConfig.remoteValues["minimumAndroidVersion"] = "1015011"
        SecuredPreferences.setRefreshToken("earlier-session")
        run.launch()
        assertTrue(latestDialogText()!!.contains("aktualisiere"))
        // Forcing the update also ends the stored session.
        assertEquals("", SecuredPreferences.getRefreshToken())
    }
}
