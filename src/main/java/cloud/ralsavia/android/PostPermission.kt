/*
 * Reports the notification permission to the push SDK, asking the user only when it is not yet
 * held. If it is already granted, true is reported at once. Otherwise a one-off launcher is
 * registered and launched, and its callback unregisters it before passing the answer on.
 */
package cloud.ralsavia.android

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Asks for POST_NOTIFICATIONS (Android 13 and later) unless it is granted already, and tells the
 * SDK the answer. It registers with the activity's result registry, so it may be called at any time.
 */
fun Fragment.ensurePostPermission() {
    val permission = Manifest.permission.POST_NOTIFICATIONS
    if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
        // RalsaVia.permission is a suspend call, so it runs on a new main-thread coroutine and
        // this function returns at once.
        MainScope().launch { RalsaVia.permission(true) }
        return
    }
    // The launcher is declared before it is assigned so that its own callback can unregister it.
    lateinit var request: ActivityResultLauncher<String>
    request = requireActivity().activityResultRegistry.register(permission, ActivityResultContracts.RequestPermission()) { granted ->
        request.unregister()
        // The user's answer is reported whether it is a grant or a denial.
        MainScope().launch { RalsaVia.permission(granted) }
    }
    request.launch(permission)
}
