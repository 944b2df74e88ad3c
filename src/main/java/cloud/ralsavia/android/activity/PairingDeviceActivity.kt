/*
 * Handles a pairing link by reading the query parameters s, e and i from the launching intent's
 * URI and building a device name from the build brand and model. It then passes these to
 * RalsaVia.registerAsTest inside a lifecycle-bound coroutine. Each outcome (a missing parameter,
 * success or failure) ends in a one-button dialog whose button finishes the activity. The content
 * view is an empty FrameLayout, so the dialog is the only visible UI.
 */
package cloud.ralsavia.android.activity

import android.os.Build
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import cloud.ralsavia.android.RalsaVia
import cloud.ralsavia.android.R
import kotlinx.coroutines.launch

internal class PairingDeviceActivity : AppCompatActivity() {

    /**
     * Shows a one-button dialog with the given title string resource. The button dismisses
     * the dialog before running next, and every caller passes finish().
     */
    private fun dialog(title: Int, message: String, next: () -> Unit) = AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(R.string.dialog_pairing_positive) { dialog, _ ->
            dialog.dismiss()
            next()
        }
        .create()
        .show()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this))
        // With no data URI, all three parameters below are null and the failure dialog is shown.
        val uri = intent?.data
        val signature = uri?.getQueryParameter("s")
        val environment = uri?.getQueryParameter("e")
        val identifier = uri?.getQueryParameter("i")
        // Brand and model are joined by one space; the same string is registered and shown in the
        // success message.
        val fullName = "${Build.BRAND} ${Build.MODEL}"
        lifecycleScope.launch {
            // The block starts once the activity is at least CREATED and is cancelled when it is
            // destroyed.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                if (environment == null || signature == null || identifier == null) {
                    dialog(
                        title = R.string.dialog_pairing_title_failed,
                        message = getString(R.string.dialog_pairing_message_failed),
                    ) { finish() }
                    // This leaves only the lifecycle block, so registration is skipped and the
                    // dialog's button still finishes the activity.
                    return@repeatOnLifecycle
                }
                // Arguments go in the order environment, signature, device name, identifier.
                RalsaVia
                    .registerAsTest(environment, signature, fullName, identifier)
                    .onSuccess {
                        dialog(
                            title = R.string.dialog_pairing_title_success,
                            message = getString(R.string.dialog_pairing_message_success, fullName),
                        ) { finish() }
                    }
                    .onFailure {
                        dialog(
                            title = R.string.dialog_pairing_title_failed,
                            message = getString(R.string.dialog_pairing_message_failed),
                        ) { finish() }
                    }
            }
        }
    }
}
