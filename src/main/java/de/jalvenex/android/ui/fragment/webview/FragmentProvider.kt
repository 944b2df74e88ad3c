/*
 * Wraps one fragment as a function that always returns that same instance.
 */
package de.jalvenex.android.ui.fragment.webview

import androidx.fragment.app.Fragment

class FragmentProvider(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
