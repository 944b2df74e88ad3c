/*
 * Decodes an opt-out flag and OptOutState from keys "e" and "s"; missing keys leave null.
 */
package cloud.ralsavia.core.data.model

import cloud.ralsavia.core.data.model.enums.OptOutState
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OptOut(
    //MARK: RAW VALUES
    @SerialName("e") val enabled: Boolean? = null,
    @SerialName("s") val state: OptOutState? = null
)
