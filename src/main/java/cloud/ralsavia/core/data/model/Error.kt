/*
 * Holds an error payload decoded with kotlinx.serialization from single-letter JSON keys; every
 * field defaults to null.
 */
package cloud.ralsavia.core.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Error
    (
    //MARK: RAW VALUES
    @SerialName("d") val data: String? = null,
    @SerialName("e") val errors: List<String>? = null,
    @SerialName("c") val code: Int? = null,
    @SerialName("h") val httpStatus: String? = null
)
