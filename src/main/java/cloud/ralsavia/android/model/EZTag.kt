/*
 * Serializable tag of nullable key, value and ttl strings that default to null; only value can be
 * reassigned.
 */
package cloud.ralsavia.android.model

import kotlinx.serialization.Serializable

@Serializable
data class EZTag (
    val key: String? = null,
    var value: String? = null,
    val ttl: String? = null
)
