/*
 * Internal kotlinx-serializable record pairing a command and type with string data.
 */
package cloud.ralsavia.android.message

import kotlinx.serialization.Serializable

@Serializable
internal data class CommandWrapper(
    val data: String,
    val command: String,
    val type: String
)
