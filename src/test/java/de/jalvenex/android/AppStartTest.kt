/*
 * Checks that MainActivity, once setup() has run, shows its navigation host at the splash
 * destination, with no server or stored settings prepared.
 */
package de.jalvenex.android

import androidx.navigation.fragment.NavHostFragment
import de.jalvenex.android.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherActivityStartsOnTheSplashDestination() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val navHost = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_container) as NavHostFragment

        assertEquals(R.id.splash, navHost.navController.currentDestination?.id)
    }
}
