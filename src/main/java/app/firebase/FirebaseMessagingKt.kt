package app.firebase

import com.google.firebase.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage

/**
 * Returns the [FirebaseMessaging] instance.
 *
 * @see FirebaseMessaging.getInstance
 */
val Firebase.messaging: FirebaseMessaging
  get() = FirebaseMessaging.getInstance()

/**
 * Creates a new [RemoteMessage] addressed to [to] and configured by [init].
 *
 * @see RemoteMessage
 */
@Deprecated(
  "Migrate to use the KTX API from the main module: " +
    "https://firebase.google.com/docs/android/kotlin-migration."
)
/**
 * init runs on the builder before build, so every field it sets ends up in the returned message.
 */
fun remoteMessage(to: String, init: RemoteMessage.Builder.() -> Unit): RemoteMessage {
  val builder = RemoteMessage.Builder(to)
  builder.init()
  return builder.build()
}
