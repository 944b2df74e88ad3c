/*
 * Builds the navigation action from the biometric screen to WebViewFragment. It carries a target
 * and a source value and packs them into a Bundle under fixed keys when arguments is read. The
 * private constructor and private data class leave the companion factory as the only way to create
 * it.
 */
package de.jalvenex.android.ui.fragment.biometricauth

import android.os.Bundle
import android.os.Parcelable
import de.jalvenex.android.R
import de.jalvenex.android.ui.fragment.webview.WebViewFragment
import androidx.navigation.NavDirections
import java.io.Serializable

class BiometricAuthFragmentDirections private constructor() {
  private data class ActionBiometricAuthFragmentToWebViewFragment(
    public val navigationTarget: WebViewFragment.Companion.NavigationTarget,
    public val navigationSource: WebViewFragment.Companion.NavigationSource
  ) : NavDirections {
    /**
     * Navigation resolves the destination from this action id.
     */
    public override val actionId: Int = R.id.action_biometricAuthFragment_to_webViewFragment

    /**
     * Each read builds a new Bundle from the two stored values.
     */
    public override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        // The check runs on the declared class: Parcelable first, then Serializable. A Kotlin enum
        // passes the Serializable check through java.lang.Enum unless it implements Parcelable.
        if (Parcelable::class.java.isAssignableFrom(WebViewFragment.Companion.NavigationTarget::class.java)) {
          result.putParcelable("navigationTarget", this.navigationTarget as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(WebViewFragment.Companion.NavigationTarget::class.java)) {
          result.putSerializable("navigationTarget", this.navigationTarget as Serializable)
        } else {
          // Thrown on the first read of arguments, not at construction, for a type that is neither
          // Parcelable nor Serializable.
          throw UnsupportedOperationException(WebViewFragment.Companion.NavigationTarget::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(WebViewFragment.Companion.NavigationSource::class.java)) {
          result.putParcelable("navigationSource", this.navigationSource as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(WebViewFragment.Companion.NavigationSource::class.java)) {
          result.putSerializable("navigationSource", this.navigationSource as Serializable)
        } else {
          throw UnsupportedOperationException(WebViewFragment.Companion.NavigationSource::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  public companion object {
    /**
     * Returns the NavDirections type, so callers never see the private class. Two actions with
     * equal values compare equal through the data class.
     */
    public fun actionBiometricAuthFragmentToWebViewFragment(navigationTarget: WebViewFragment.Companion.NavigationTarget, navigationSource: WebViewFragment.Companion.NavigationSource): NavDirections =
        ActionBiometricAuthFragmentToWebViewFragment(navigationTarget, navigationSource)
  }
}
