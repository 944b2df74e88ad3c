/*
 * Wraps one token string, serialized under the key "t" and null when absent.
 */
package cloud.ralsavia.core.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Token(@SerialName("t") val token: String? = null)
