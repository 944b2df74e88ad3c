/*
 * Serializable consumer settings stored under one-letter keys; every field is nullable and
 * defaults to null when absent.
 */
package cloud.ralsavia.core.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConsumerConfiguration (
    @SerialName("t") val coreTags: List<CoreTag>? = null,
    @SerialName("o") val optOut: Boolean? = null,
    @SerialName("p") val permission: Boolean? = null
)
