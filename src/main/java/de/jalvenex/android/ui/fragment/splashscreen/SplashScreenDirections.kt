/*
 * Builds the navigation actions that lead from the splash screen to home, onboarding or the web
 * view. Home and onboarding carry only an action id. The web view action also packs its target and
 * source into a Bundle under the keys "navigationTarget" and "navigationSource". Callers obtain
 * instances only through the companion factory functions, because the outer constructor is
 * private.
 */
package de.jalvenex.android.ui.fragment.splashscreen

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import de.jalvenex.android.R
import de.jalvenex.android.ui.fragment.webview.WebViewFragment.Companion.NavigationSource
import de.jalvenex.android.ui.fragment.webview.WebViewFragment.Companion.NavigationTarget
import java.io.Serializable

class SplashScreenDirections private constructor() {
    /**
     * As a data class, two instances are equal when both the target and the source match.
     */
    data class ActionToWebView(
        val navigationTarget: NavigationTarget,
        val navigationSource: NavigationSource
    ) : NavDirections {
        override val actionId: Int = R.id.action_toWebView

        /**
         * Builds a new Bundle on every read. Each value is stored as Parcelable if its declared
         * type is Parcelable, and otherwise as Serializable.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The check looks at the declared class rather than the runtime value, so the
                // chosen branch is fixed per type. An enum type that is not Parcelable is
                // Serializable through java.lang.Enum and takes the second branch.
                if (Parcelable::class.java.isAssignableFrom(NavigationTarget::class.java)) {
                    result.putParcelable("navigationTarget", this.navigationTarget as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(NavigationTarget::class.java)) {
                    result.putSerializable("navigationTarget",
                            this.navigationTarget as Serializable)
                } else {
                    // This throws only when the arguments are read, not when the action is
                    // constructed.
                    throw UnsupportedOperationException(NavigationTarget::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (Parcelable::class.java.isAssignableFrom(NavigationSource::class.java)) {
                    result.putParcelable("navigationSource", this.navigationSource as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(NavigationSource::class.java)) {
                    result.putSerializable("navigationSource",
                            this.navigationSource as Serializable)
                } else {
                    throw UnsupportedOperationException(NavigationSource::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }

        override fun toString(): String =
                "ActionSplashScreenFragmentToWebViewFragment(navigationTarget=" + navigationTarget +
                        ", navigationSource=" + navigationSource + ")"
    }

    companion object {
        /**
         * Carries no arguments, so the destination receives an empty argument set.
         */
        public fun actionToHome(): NavDirections = ActionOnlyNavDirections(R.id.action_toHome)

        public fun actionToOnboarding(): NavDirections =
                ActionOnlyNavDirections(R.id.action_toOnboarding)

        public fun actionToWebView(navigationTarget: NavigationTarget,
                navigationSource: NavigationSource): NavDirections =
                ActionToWebView(navigationTarget, navigationSource)
    }
}
