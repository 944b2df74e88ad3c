/*
 * Serializable holder of an optional token and DeviceType, both defaulting to null and stored
 * under the field names p and t.
 */
package cloud.ralsavia.core.data.model

import cloud.ralsavia.core.data.model.enums.DeviceType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class Consumer(
      @SerialName("p")
      val token: String? = null,
      @SerialName("t")
      val type: DeviceType? = null
)
