/*
 * Supplies the navigation action this environment screen leaves by, with no arguments attached.
 */
package de.jalvenex.android.ui.fragment.environment

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import de.jalvenex.android.R

class EnvironmentFragmentDirections private constructor() {
    companion object {
        fun actionDefault(): NavDirections = ActionOnlyNavDirections(R.id.action_default)
    }
}
