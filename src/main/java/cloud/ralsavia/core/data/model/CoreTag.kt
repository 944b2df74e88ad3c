/*
 * Serializable key, value and ttl tag, each optional and stored under one-letter names.
 */
package cloud.ralsavia.core.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CoreTag(
    @SerialName("k") val key: String? = null,
    @SerialName("v") var value: String? = null,
    @SerialName("t") val ttl: String? = null,
)
