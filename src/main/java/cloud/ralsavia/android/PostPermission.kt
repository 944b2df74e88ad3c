package cloud.ralsavia.android

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Asks for POST_NOTIFICATIONS (Android 13 and later) unless it is granted already, and tells the
 * SDK the answer. Call it before the fragment is started.
 */
fun Fragment.ensurePostPermission() {
    val permission = Manifest.permission.POST_NOTIFICATIONS
    if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
        MainScope().launch { RalsaVia.permission(true) }
        return
    }
    registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        MainScope().launch { RalsaVia.permission(granted) }
    }.launch(permission)
}
