package de.jalvenex.android

import android.content.Intent
import android.os.Looper
import androidx.navigation.fragment.NavHostFragment
import app.push.SecuredPreferences
import de.jalvenex.android.ui.MainActivity
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.backend.CarrierBackend

/** One run of the app from its start against the carrier stand-in: the host's part, as a phone's. */
class AppRun : AutoCloseable {
    val backend = CarrierBackend(File(System.getProperty("stubs.dir", "stubs") + "/data/accounts.json")).also { it.start() }
    private var controller: ActivityController<MainActivity>? = null
    val activity: MainActivity get() = controller!!.get()

    /** The app's own settings point it at the stand-in before the launcher starts. */
    fun launch() = apply {
        SecuredPreferences.setOauthUrl(backend.apiUrl)
        SecuredPreferences.setBaseUrl(backend.url.removeSuffix("/"))
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** An intent for the running launcher activity, as a notification click or a link delivers it. */
    fun newIntent(intent: Intent) { controller!!.newIntent(intent) }

    val navController get() =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_container) as NavHostFragment).navController

    val destination: Int? get() = navController.currentDestination?.id

    /** Lets the main thread run, in steps of simulated time, until [condition] holds. */
    fun idleUntil(seconds: Long = 15, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not reached" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }
    }

    override fun close() {
        controller?.pause()?.stop()?.destroy()
        backend.close()
    }
}
