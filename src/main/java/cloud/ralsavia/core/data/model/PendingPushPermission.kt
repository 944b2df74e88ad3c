/*
 * Push-permission flags serialized under their property names; absent keys decode as null.
 */
package cloud.ralsavia.core.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PendingPushPermission(
    val permission: Boolean? = null,
    val isPending: Boolean? = null
)
