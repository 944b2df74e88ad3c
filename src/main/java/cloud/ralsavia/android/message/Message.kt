/*
 * Title, body and batchId are required; the other fields default to null.
 */
package cloud.ralsavia.android.message

import kotlinx.serialization.Serializable
import java.io.Serializable as JavaSerializable

/**
 * Supports both kotlinx and Java serialization.
 */
@Serializable
data class Message (
    val title: String,
    val body: String,
    val deeplink: String? = null,
    val batchId: String,
    val imageUrl: String? = null,
    val customData: String? = null,
) : JavaSerializable
