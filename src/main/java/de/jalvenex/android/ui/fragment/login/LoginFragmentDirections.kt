/*
 * Builds the navigation requests the login screen can issue: a plain default action and two
 * actions to the web view that carry a target and a source. The two data classes differ only in
 * their action ID. Each packs its two values into a new Bundle every time arguments is read, under
 * keys the receiving side must read with the same names. The companion functions are the entry
 * points and return these objects typed as NavDirections.
 */
package de.jalvenex.android.ui.fragment.login

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import de.jalvenex.android.R
import de.jalvenex.android.ui.fragment.webview.WebViewFragment.Companion.NavigationSource
import de.jalvenex.android.ui.fragment.webview.WebViewFragment.Companion.NavigationTarget
import java.io.Serializable

class LoginFragmentDirections private constructor() {
    /**
     * Being a data class, two instances with equal target and source are equal and hash alike.
     */
    data class ActionLoginFragmentToWebViewFragment(
        val navigationTarget: NavigationTarget,
        val navigationSource: NavigationSource
    ) : NavDirections {
        override val actionId: Int = R.id.action_loginFragment_to_webViewFragment

        /**
         * Chooses the Bundle method from the declared type, checked at runtime. Parcelable wins
         * over Serializable if both apply, and an enum type takes the Serializable branch because
         * every Java enum implements it. A type with neither throws UnsupportedOperationException
         * when arguments is read, not when the object is built.
         */
        override val arguments: Bundle
            @Suppress("UNCHECKED_CAST")
            get() {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(NavigationTarget::class.java)) {
                    result.putParcelable("navigationTarget", this.navigationTarget as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(NavigationTarget::class.java)) {
                    result.putSerializable("navigationTarget", this.navigationTarget as Serializable)
                } else {
                    throw UnsupportedOperationException(NavigationTarget::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // The source is packed by the same rule under the key "navigationSource".
                if (Parcelable::class.java.isAssignableFrom(NavigationSource::class.java)) {
                    result.putParcelable("navigationSource", this.navigationSource as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(NavigationSource::class.java)) {
                    result.putSerializable("navigationSource", this.navigationSource as Serializable)
                } else {
                    throw UnsupportedOperationException(NavigationSource::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    data class ActionLoginFragmentToWebViewFragmentWithoutAnimation(
        val navigationTarget: NavigationTarget,
        val navigationSource: NavigationSource
    ) : NavDirections {
        /**
         * Only this ID differs from ActionLoginFragmentToWebViewFragment; the arguments are built
         * the same way.
         */
        override val actionId: Int = R.id.action_loginFragment_to_webViewFragmentWithoutAnimation

        override val arguments: Bundle
            @Suppress("UNCHECKED_CAST")
            get() {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(NavigationTarget::class.java)) {
                    result.putParcelable("navigationTarget", this.navigationTarget as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(NavigationTarget::class.java)) {
                    result.putSerializable("navigationTarget", this.navigationTarget as Serializable)
                } else {
                    throw UnsupportedOperationException(NavigationTarget::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (Parcelable::class.java.isAssignableFrom(NavigationSource::class.java)) {
                    result.putParcelable("navigationSource", this.navigationSource as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(NavigationSource::class.java)) {
                    result.putSerializable("navigationSource", this.navigationSource as Serializable)
                } else {
                    throw UnsupportedOperationException(NavigationSource::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    companion object {
        /**
         * Carries no arguments.
         */
        fun actionDefault(): NavDirections = ActionOnlyNavDirections(R.id.action_loginFragment_default)

        /**
         * Returns the animated variant; both web view factories take the same two arguments in the
         * same order.
         */
        fun actionToWebView(navigationTarget: NavigationTarget, navigationSource: NavigationSource):
                NavDirections = ActionLoginFragmentToWebViewFragment(navigationTarget,
            navigationSource)

        fun actionToWebViewWithoutAnimation(navigationTarget: NavigationTarget, navigationSource:
        NavigationSource): NavDirections =
            ActionLoginFragmentToWebViewFragmentWithoutAnimation(navigationTarget,
                navigationSource)
    }
}
