/*
 * Turns an incoming NotificationWrapper into a posted Android notification. invoke converts the
 * wrapper to a Message, and handle then builds the notification inside a new main-thread
 * coroutine, either as plain big text or with a downloaded image used as both large icon and big
 * picture. Click and dismiss PendingIntents carry the Message to TrampolineActivity and
 * NotificationsEventReceiver, and each intent takes a fresh request code from one shared atomic
 * counter. A DELIVERED report is sent just before the notification is posted under an ID derived
 * from the batch id.
 */
package cloud.ralsavia.android.handler

import coil.Coil
import coil.request.ImageRequest
import android.annotation.SuppressLint
import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import cloud.ralsavia.android.EZLog
import cloud.ralsavia.android.RalsaVia
import cloud.ralsavia.android.NotificationsEventReceiver
import cloud.ralsavia.android.R
import cloud.ralsavia.android.activity.TrampolineActivity
import cloud.ralsavia.android.message.Message
import cloud.ralsavia.android.message.NotificationWrapper
import cloud.ralsavia.core.data.model.Report
import cloud.ralsavia.core.data.model.ReportType
import cloud.ralsavia.core.exceptions.ExceptionHandler
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class NotificationHandler(
    private val context: Application,
    private val channelId: String = "ChannelId",
    private val channelName: String = "Benachrichtigungen",
    @DrawableRes private val smallIcon: Int = R.drawable.bell
) {
    /**
     * Shared source of request codes, seeded from elapsed realtime truncated to Int, so the click
     * and dismiss intents of every message get distinct codes and do not overwrite one another.
     */
    private val requestCodeProvider: AtomicInteger = AtomicInteger(SystemClock.elapsedRealtime().toInt())

    private val Message.bigTextStyle: NotificationCompat.BigTextStyle
        get() = NotificationCompat.BigTextStyle().bigText(body)

    private fun Bitmap.bigPictureStyle(): NotificationCompat.BigPictureStyle =
        NotificationCompat.BigPictureStyle()
            .bigPicture(this)
            .bigLargeIcon(null as Bitmap?)

    private fun NotificationWrapper.convert(): Message =
        Message(
            title = title,
            body = body,
            deeplink = deeplink,
            batchId = batchId,
            imageUrl = imageUrl,
            customData = customData
        )

    /**
     * Suspends while Coil loads the URL. It returns null whenever the result drawable is not a
     * BitmapDrawable, for example when the load fails.
     */
    private suspend fun Application.getBitmapFromUrl(url: String): Bitmap? {
        EZLog.i(url)

        val request = ImageRequest.Builder(this)
            .data(url)
            .build()

        val result = Coil.imageLoader(this).execute(request)

        return (result.drawable as? BitmapDrawable)?.bitmap
    }

    private fun Application.getClickedIntent(message: Message): PendingIntent {
        val intent = Intent(this, TrampolineActivity::class.java).apply {
            putExtra(TrampolineActivity.ACTION, TrampolineActivity.ACTION_NOTIFICATION_CLICKED)
            putExtra(TrampolineActivity.MESSAGE, message)
        }

        // FLAG_ONE_SHOT lets the intent fire only once, and FLAG_IMMUTABLE stops receivers from
        // changing the packed Message extra.
        return PendingIntent.getActivity(
            this,
            requestCode(),
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun Application.getDismissedIntent(message: Message): PendingIntent {
        val intent = Intent(this, NotificationsEventReceiver::class.java)
        intent.action = NotificationsEventReceiver.ACTION_DISMISSED
        intent.putExtra(NotificationsEventReceiver.MESSAGE, message)
        return PendingIntent.getBroadcast(
            this,
            requestCode(),
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    @SuppressLint("MissingPermission")
    private fun handle(message: Message) {
        // The coroutine scope is created fresh on each call and is not cancelled anywhere, so
        // handle returns at once and the notification is posted later.
        CoroutineScope(Dispatchers.Main).launch {
            val builder = NotificationCompat
                .Builder(context, channelId)
                .setContentTitle(message.title)
                .setContentText(message.body)
                .setSmallIcon(smallIcon)
                .setAutoCancel(true)

            val imageUrl = message.imageUrl

            when {
                imageUrl.isNullOrEmpty() -> builder.setStyle(message.bigTextStyle)
                else -> context.getBitmapFromUrl(imageUrl)?.let { bitmap ->
                    builder.setLargeIcon(bitmap).setStyle(bitmap.bigPictureStyle())
                }
            }

            // If building an intent fails, the error is reported and logged, but the notification
            // is still posted, possibly without click or dismiss handling.
            try {
                builder.setContentIntent(context.getClickedIntent(message))
                builder.setDeleteIntent(context.getDismissedIntent(message))
            } catch (e: Exception) {
                ExceptionHandler.handleException(e)
                EZLog.d(e.stackTraceToString())
            }

            RalsaVia.sendReport(Report(ReportType.DELIVERED, message.batchId))
            // The ID is the batch id's hash, so a later message with the same batchId replaces the
            // earlier notification instead of adding a new one.
            NotificationManagerCompat.from(context).notify(message.batchId.hashCode(), builder.build())
        }
    }

    private fun requestCode(): Int {
        // incrementAndGet is atomic, so concurrent coroutines never get the same code; the first
        // code returned is the seed plus one.
        return requestCodeProvider.incrementAndGet()
    }

    internal operator fun invoke(notification: NotificationWrapper) {
        handle(notification.convert())
    }

    companion object {
        const val BATCH_ID = "batchId"
    }
}
