package app.push

import cloud.ralsavia.android.RalsaVia
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/** Firebase Cloud Messaging's service for the app: hands new tokens and messages to the push SDK. */
class PushMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) = RalsaVia.onNewToken(token)

    override fun onMessageReceived(message: RemoteMessage) = RalsaVia.onMessageReceived(message.data)
}
