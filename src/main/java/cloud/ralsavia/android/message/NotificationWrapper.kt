/*
 * Serializable notification payload; deeplink, imageUrl and customData may be null, while the
 * other fields are required.
 */
package cloud.ralsavia.android.message

import kotlinx.serialization.Serializable

@Serializable
data class NotificationWrapper(
    val title: String,
    val body: String,
    val deeplink: String?,
    val batchId: String,
    val imageUrl: String?,
    val customData: String?
)
