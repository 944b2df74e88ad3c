/*
 * Handles notification taps by reading a serialized Message and an action string from the intent
 * in onResume. For the notification-clicked action it reports an OPENED event with the message's
 * batch id and relaunches the app's launcher activity, carrying the deeplink and custom data as
 * extras. Errors are handed to ExceptionHandler and logged, and the activity finishes on every
 * resume.
 */
package cloud.ralsavia.android.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import cloud.ralsavia.android.EZLog
import cloud.ralsavia.android.RalsaVia
import cloud.ralsavia.android.message.Message
import cloud.ralsavia.core.data.model.Report
import cloud.ralsavia.core.data.model.ReportType
import cloud.ralsavia.core.exceptions.ExceptionHandler

internal class TrampolineActivity : Activity() {

    private fun getMessage(intent: Intent): Message? {
        // API 33 and above use the typed lookup; older versions use the untyped call and a safe
        // cast, so an extra of another type yields null.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(MESSAGE, Message::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(MESSAGE) as? Message
        }
    }

    private fun notificationClicked(message: Message) {
        RalsaVia.sendReport(Report(ReportType.OPENED, message.batchId))
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)?.apply {
            // CLEAR_TOP with SINGLE_TOP lets an existing launcher instance receive the intent
            // instead of a new copy being stacked.
            flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra(DEEPLINK, message.deeplink)
            putExtra(CUSTOM_DATA, message.customData)
        }
        startActivity(launchIntent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent is only logged and not set, so onResume keeps reading the intent the
        // activity was started with.
        EZLog.e("$intent")
    }

    override fun onResume() {
        super.onResume()
        runCatching {
            // Without a message, no report is sent, but finish() below still runs.
            val message = getMessage(intent)?: return@runCatching
            when (intent.getStringExtra(ACTION)) {
                ACTION_NOTIFICATION_CLICKED -> notificationClicked(message)
                else -> EZLog.w("Unknown push action")
            }
        }.onFailure {
            // The Throwable is wrapped because the handler is given an Exception.
            ExceptionHandler.handleException(Exception(it))
            EZLog.e(it)
        }
        finish()
    }

    companion object {
        const val MESSAGE = "MESSAGE"
        const val ACTION = "ACTION"
        const val ACTION_NOTIFICATION_CLICKED = "NOTIFICATION_CLICKED"
        const val DEEPLINK = "deeplink"
        const val CUSTOM_DATA = "customData"
    }
}
