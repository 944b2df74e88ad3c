/*
 * Carries the two required arguments of WebViewFragment and converts them to and from a Bundle or
 * a SavedStateHandle under the keys navigationTarget and navigationSource. When writing, the code
 * checks the declared class at runtime and picks Parcelable before Serializable; when reading, it
 * accepts either. A type that implements neither makes every method throw
 * UnsupportedOperationException. Reading also requires both keys to be present with non-null
 * values and throws IllegalArgumentException otherwise, so toBundle followed by fromBundle, or
 * toSavedStateHandle followed by fromSavedStateHandle, gives back an equal instance.
 */
package de.jalvenex.android.ui.fragment.webview

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import de.jalvenex.android.ui.fragment.webview.WebViewFragment.Companion.NavigationSource
import de.jalvenex.android.ui.fragment.webview.WebViewFragment.Companion.NavigationTarget
import androidx.navigation.NavArgs
import java.io.Serializable

data class WebViewFragmentArgs(
    val navigationTarget: NavigationTarget,
    val navigationSource: NavigationSource
) : NavArgs {
    /**
     * The compiler sees these casts as unrelated types, so its warning is suppressed; the
     * isAssignableFrom check before each cast is what makes it succeed at runtime.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // The branch depends only on the class and not on the value, so every instance is stored
        // the same way. A class that implements both interfaces goes through putParcelable, and an
        // enum type passes the Serializable check because every Java enum is Serializable.
        if (Parcelable::class.java.isAssignableFrom(NavigationTarget::class.java)) {
            result.putParcelable("navigationTarget", this.navigationTarget as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(NavigationTarget::class.java)) {
            result.putSerializable("navigationTarget", this.navigationTarget as Serializable)
        } else {
            // Reached only when the type implements neither interface; the partly filled result is
            // then discarded.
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

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        // Uses the same keys and the same Parcelable-before-Serializable choice as toBundle, so
        // fromSavedStateHandle can read the handle back.
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(NavigationTarget::class.java)) {
            result.set("navigationTarget", this.navigationTarget as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(NavigationTarget::class.java)) {
            result.set("navigationTarget", this.navigationTarget as Serializable)
        } else {
            throw UnsupportedOperationException(NavigationTarget::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(NavigationSource::class.java)) {
            result.set("navigationSource", this.navigationSource as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(NavigationSource::class.java)) {
            result.set("navigationSource", this.navigationSource as Serializable)
        } else {
            throw UnsupportedOperationException(NavigationSource::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WebViewFragmentArgs {
            // Parcelable values of app classes can only be unmarshalled with a class loader that
            // knows those classes, so the loader is set before any read.
            bundle.classLoader = WebViewFragmentArgs::class.java.classLoader
            val __navigationTarget: NavigationTarget?
            if (bundle.containsKey("navigationTarget")) {
                if (Parcelable::class.java.isAssignableFrom(NavigationTarget::class.java) ||
                    Serializable::class.java.isAssignableFrom(NavigationTarget::class.java)) {
                    // bundle.get returns an untyped value, so a stored object of another type
                    // fails here with ClassCastException instead of reaching the constructor.
                    __navigationTarget = bundle.get("navigationTarget") as NavigationTarget?
                } else {
                    throw UnsupportedOperationException(NavigationTarget::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present with a null value lands here, while a missing key lands in
                // the else branch; for example bundleOf("navigationTarget" to null) fails here and
                // an empty bundle fails below.
                if (__navigationTarget == null) {
                    throw IllegalArgumentException("Argument \"navigationTarget\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"navigationTarget\" is missing and does not have an android:defaultValue")
            }
            val __navigationSource: NavigationSource?
            if (bundle.containsKey("navigationSource")) {
                if (Parcelable::class.java.isAssignableFrom(NavigationSource::class.java) ||
                    Serializable::class.java.isAssignableFrom(NavigationSource::class.java)) {
                    __navigationSource = bundle.get("navigationSource") as NavigationSource?
                } else {
                    throw UnsupportedOperationException(NavigationSource::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__navigationSource == null) {
                    throw IllegalArgumentException("Argument \"navigationSource\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"navigationSource\" is missing and does not have an android:defaultValue")
            }
            // Both locals are non-null at this point, so they smart-cast to the constructor's
            // non-null parameter types.
            return WebViewFragmentArgs(__navigationTarget, __navigationSource)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WebViewFragmentArgs {
            // Applies the same presence and null checks as fromBundle to the handle's keys,
            // without setting a class loader.
            val __navigationTarget: NavigationTarget?
            if (savedStateHandle.contains("navigationTarget")) {
                if (Parcelable::class.java.isAssignableFrom(NavigationTarget::class.java) ||
                    Serializable::class.java.isAssignableFrom(NavigationTarget::class.java)) {
                    __navigationTarget = savedStateHandle.get<NavigationTarget>("navigationTarget")
                } else {
                    throw UnsupportedOperationException(NavigationTarget::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__navigationTarget == null) {
                    throw IllegalArgumentException("Argument \"navigationTarget\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"navigationTarget\" is missing and does not have an android:defaultValue")
            }
            val __navigationSource: NavigationSource?
            if (savedStateHandle.contains("navigationSource")) {
                if (Parcelable::class.java.isAssignableFrom(NavigationSource::class.java) ||
                    Serializable::class.java.isAssignableFrom(NavigationSource::class.java)) {
                    __navigationSource = savedStateHandle.get<NavigationSource>("navigationSource")
                } else {
                    throw UnsupportedOperationException(NavigationSource::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__navigationSource == null) {
                    throw IllegalArgumentException("Argument \"navigationSource\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"navigationSource\" is missing and does not have an android:defaultValue")
            }
            return WebViewFragmentArgs(__navigationTarget, __navigationSource)
        }
    }
}
