/*
 * Feeds messages through the app's messaging service as FCM would, and checks the push SDK's
 * effects: registration with the push backend, a posted notification, the delivered, opened and
 * dismissed reports, an image attached from a local file server, command dispatch to a registered
 * handler, and device pairing from a link. The helpers read the backend and the notification
 * manager through getters, so each call sees the current state.
 */
package cloud.ralsavia

import de.jalvenex.android.stubsDir
import de.jalvenex.android.messaging
import de.jalvenex.android.idleUntil
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cloud.ralsavia.android.R
import cloud.ralsavia.android.RalsaVia
import cloud.ralsavia.android.activity.PairingDeviceActivity
import cloud.ralsavia.android.activity.TrampolineActivity
import cloud.ralsavia.android.handler.CommandHandler
import app.firebase.remoteMessage
import de.jalvenex.android.TestSimonApplication
import de.jalvenex.android.ui.MainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.FileServer
import stubs.backend.PushBackend

/** Push messages as FCM hands them to the app's messaging service, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class PushMessagesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val backend get() = TestSimonApplication.pushBackend
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** Report types as the SDK sends them. */
    private val DELIVERED = "0"
    private val OPENED = "1"
    private val DISMISSED = "2"

    /**
     * Sends a new token and waits until the backend has a consumer with that token and a platform
     * tag, then returns that single consumer.
     */
    private fun register(token: String): PushBackend.Consumer {
        messaging().onNewToken(token)
        idleUntil(10) { backend.consumers.values.any { it.token == token && it.tags.containsKey("platform") } }
        return backend.consumers.values.single { it.token == token }
    }

    /**
     * Returns the title text of the latest dialog only while it is still showing, and null
     * otherwise.
     */
    private fun dialogTitle() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
        ?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString()

    /** A message as FCM delivers it, built with the app's messaging helper. */
    @Suppress("DEPRECATION")
    private fun message(key: String, json: String) = remoteMessage("app@fcm") { addData(key, json) }

    /**
     * Builds the notification JSON. A null imageUrl is written as the JSON literal null, and any
     * other value is quoted.
     */
    private fun notification(batchId: String, imageUrl: String?) =
        """{"title":"Neues Angebot","body":"10 GB extra","deeplink":"https://portal.example/offer","batchId":"$batchId","imageUrl":${imageUrl?.let { "\"$it\"" }},"customData":null}"""

    @Test
    fun notificationIsDeliveredOpenedOnItsDeeplinkAndDismissed() {
        val consumer = register("token-notify")
        messaging().onMessageReceived(message(RalsaVia.NOTIFICATION, notification("b-1", null)))
        // Waits for both the posted notification and the delivered report for this batch.
        idleUntil(10) { notifications.isNotEmpty() && (DELIVERED to "b-1") in consumer.reports }
        val posted = notifications.single()
        assertEquals("Neues Angebot", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("10 GB extra", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())

        // Replays the content intent's saved intent through the trampoline activity, which starts
        // MainActivity with the deeplink as an extra.
        Robolectric.buildActivity(TrampolineActivity::class.java, shadowOf(posted.contentIntent).savedIntent).setup()
        val launch = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, launch.component?.className)
        assertEquals("https://portal.example/offer", launch.getStringExtra(TrampolineActivity.DEEPLINK))
        idleUntil(10) { (OPENED to "b-1") in consumer.reports }

        // Sending the delete intent acts as the user dismissing the notification.
        posted.deleteIntent.send()
        idleUntil(10) { (DISMISSED to "b-1") in consumer.reports }
    }

    @Test
    fun notificationWithImageCarriesThePicture() {
        // use closes the file server when the block ends, even if the block fails.
        FileServer(File(stubsDir, "data/images")).start().use { images ->
            register("token-image")
            messaging().onMessageReceived(message(RalsaVia.NOTIFICATION, notification("b-2", images.url + "offer.png")))
            idleUntil(10) { notifications.isNotEmpty() }
            assertNotNull(notifications.single().extras.get(Notification.EXTRA_PICTURE))
        }
    }

    @Test
    fun commandReachesItsHandlerAndMalformedPayloadsAreDropped() {
        val received = mutableListOf<Int>()
        // Registered under refresh. converter turns the payload string into an Int before handle
        // receives it.
        RalsaVia.commandHandlers["refresh"] = object : CommandHandler<Int>() {
            override fun converter(payload: String) = payload.toInt()
            override fun handle(value: Int) { received += value }
        }
        // Only this first message is complete. The second carries only the command name and the
        // third has no batch id, so neither reaches a handler or the notification tray.
        messaging().onMessageReceived(message(RalsaVia.COMMAND, """{"data":"42","command":"refresh","type":"silent"}"""))
        messaging().onMessageReceived(message(RalsaVia.COMMAND, """{"command":"refresh"}"""))
        messaging().onMessageReceived(message(RalsaVia.NOTIFICATION, """{"title":"no batch"}"""))
        assertEquals(listOf(42), received)
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun pairingLinkPairsTheDeviceAndALinkWithoutSignatureFails() {
        val consumer = register("token-pair")
        // resolveActivity checks that the manifest routes this link to the pairing activity.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://pair.ralsavia.example/?s=sig-1&e=env-1&i=dev-1"))
        assertEquals(PairingDeviceActivity::class.java.name, app.packageManager.resolveActivity(link, 0)?.activityInfo?.name)
        Robolectric.buildActivity(PairingDeviceActivity::class.java, link).setup()
        idleUntil(10) { dialogTitle() == app.getString(R.string.dialog_pairing_title_success) }
        // The backend records pairings as JSON-quoted values, hence the escaped quotes in the
        // comparison.
        assertTrue(backend.pairedDevices.any { it["signature"].toString() == "\"sig-1\"" && it["consumer"].toString() == "\"${consumer.id}\"" })

        // Sends the same link without the s parameter: the failure dialog shows, and the consumer
        // still has only one pairing.
        Robolectric.buildActivity(PairingDeviceActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://pair.ralsavia.example/?e=env-1&i=dev-1"))).setup()
        idleUntil(10) { dialogTitle() == app.getString(R.string.dialog_pairing_title_failed) }
        assertEquals(1, backend.pairedDevices.count { it["consumer"].toString() == "\"${consumer.id}\"" })
    }
}
