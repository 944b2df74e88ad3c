/*
 * Holds a test device's environment, signature, name and identifier for kotlinx serialization.
 */
package cloud.ralsavia.core.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so missing keys still decode.
 */
@Serializable
data class TestDevice(
    val environment: String? = null,
    val signature: String? = null,
    val deviceName: String? = null,
    @SerialName("identifier")
    val identifier: String? = null,
)
