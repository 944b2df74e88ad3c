/*
 * Records the window's status bar colour and icon appearance at call time. On each navigation
 * change it then applies the given look on the target destination and restores the recorded look
 * everywhere else.
 */
package util

import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

/** While [destinationId] is shown, the status bar takes [statusBarColor] (light icons off when [isLightStatus]). */
fun Fragment.applyStatusBarOnDestination(destinationId: Int, statusBarColor: Int, isLightStatus: Boolean) {
    val window = requireActivity().window
    // These values are recorded once, here, so a restore always goes back to the look from when
    // this function ran, not to the look from before each visit.
    val previousColor = window.statusBarColor
    val controller = WindowInsetsControllerCompat(window, window.decorView)
    val previousLight = controller.isAppearanceLightStatusBars
    findNavController().addOnDestinationChangedListener { _, destination, _ ->
        if (destination.id == destinationId) {
            window.statusBarColor = statusBarColor
            controller.isAppearanceLightStatusBars = isLightStatus
        } else {
            window.statusBarColor = previousColor
            controller.isAppearanceLightStatusBars = previousLight
        }
    }
}
