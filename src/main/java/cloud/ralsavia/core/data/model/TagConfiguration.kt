/*
 * Tag setting serialized with the short keys k and s; missing fields deserialize as null.
 */
package cloud.ralsavia.core.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TagConfiguration(
    @SerialName("k")
    val key: String? = null,
    @SerialName("s")
    val isSensitive: Boolean? = null,
)
