/*
 * Deserialized registration reply: consumer_id maps to id, which is null when missing.
 */
package cloud.ralsavia.core.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class RegisterResult(
    @SerialName("consumer_id")
    val id: String? = null,
)
