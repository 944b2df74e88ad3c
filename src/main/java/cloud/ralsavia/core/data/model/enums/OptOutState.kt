/*
 * Opt-out status, serialized by constant name since no SerialName is given.
 */
package cloud.ralsavia.core.data.model.enums

import kotlinx.serialization.Serializable

@Serializable
enum class OptOutState {
    PENDING,
    SENT
}
