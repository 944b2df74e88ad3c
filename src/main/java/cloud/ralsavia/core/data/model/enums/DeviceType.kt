/*
 * Lists the two device kinds, serialized as the string codes "0" and "1".
 */
package cloud.ralsavia.core.data.model.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class DeviceType {
    @SerialName("0")
    GOOGLE,

    @SerialName("1")
    APPLE
}
