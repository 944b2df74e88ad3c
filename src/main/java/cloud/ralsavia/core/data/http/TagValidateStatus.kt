/*
 * Serializable pair of a string key and an integer result, stored under the short field names k
 * and r.
 */
package cloud.ralsavia.core.data.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TagValidateStatus(
      @SerialName("k")
      val key: String,
      @SerialName("r")
      val result: Int
)
