/*
 * Returns the fragment's arguments bundle when called, and throws IllegalStateException if the
 * fragment has no arguments set.
 */
package de.jalvenex.android.ui.fragment.webview

import android.os.Bundle
import androidx.fragment.app.Fragment

class ArgumentsProvider(
    private val fragment: Fragment
) : () -> Bundle {
    override fun invoke(): Bundle = fragment.arguments ?: throw IllegalStateException(
        "Fragment $fragment has null arguments"
    )
}
