/*
 * Serializable holder of tag configurations under key "tc"; the list has no default.
 */
package cloud.ralsavia.core.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Environment(
    @SerialName("tc") val tagConfigurations : List<TagConfiguration>
)
