package cloud.ralsavia.android

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import cloud.ralsavia.android.message.Message
import cloud.ralsavia.core.data.model.Report
import cloud.ralsavia.core.data.model.ReportType

/** Receives the dismiss intent of a push notification and reports it. */
class NotificationsEventReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_DISMISSED) return
        val message = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(MESSAGE, Message::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra(MESSAGE) as? Message
        } ?: return
        RalsaVia.sendReport(Report(ReportType.DISMISSED, message.batchId))
    }

    companion object {
        const val ACTION_DISMISSED = "NOTIFICATION_DISMISSED"
        const val MESSAGE = "MESSAGE"
    }
}
