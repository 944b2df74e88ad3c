/*
 * Shows a yes/no dialog asking whether the app may send notifications, titled with the app's
 * label, and passes the user's choice to a callback. getAppLabel reads that label from the package
 * manager.
 */
package app.push

import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import androidx.fragment.app.Fragment

fun getAppLabel(context: Context?): String? {

    // A null context gives an empty string, while a package that cannot be found gives null.
    if (context == null) {
        return ""
    }

    val pm = context.packageManager
    val packageName = context.packageName
    return try {
        val applicationInfo = pm.getApplicationInfo(packageName, 0)
        pm.getApplicationLabel(applicationInfo).toString()
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}

fun Fragment.showNotificationPermissionDialog(
    callback: (accepted: Boolean) -> Unit
) {
    AlertDialog.Builder(context)
        .setTitle("${context?.let { getAppLabel(it) }} erlauben, dir Benachrichtungen zu senden?")
        .setMessage("")
        .setPositiveButton("Zulassen") { di, _ ->
            di.dismiss()
            callback(true)
        }
        .setNegativeButton("Nicht zulassen") { di, _ ->
            di.dismiss()
            callback(false)
        }
        .create()
        .show()
}
