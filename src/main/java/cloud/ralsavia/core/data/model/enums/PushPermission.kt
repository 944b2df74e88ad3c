/*
 * Wraps a grant flag that defaults to null when missing from decoded data.
 */
package cloud.ralsavia.core.data.model.enums

import kotlinx.serialization.Serializable

@Serializable
data class PushPermission(val granted: Boolean? = null)
