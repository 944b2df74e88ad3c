/*
 * Serializable biometric sign-in settings, with two flags derived from its four stored fields.
 */
package app.auth

import kotlinx.serialization.Serializable

@Serializable
data class BioAuthModel(
    val isActive: Boolean,
    val encrypted: String,
    val skippedRequest: Boolean,
    val deactivateFromUser: Boolean,
) {
    /**
     * Needs both the flag and non-empty encrypted text, so isActive with empty text counts as off.
     */
    val isEncryptionActive get() = isActive && encrypted.isNotEmpty()
    val isEligible get() = !isEncryptionActive && !skippedRequest && !deactivateFromUser

    companion object {
        /**
         * All flags false and no encrypted text, which makes isEligible true.
         */
        fun createDefault(): BioAuthModel {
            return BioAuthModel(
                isActive = false,
                encrypted = "",
                skippedRequest = false,
                deactivateFromUser = false
            )
        }
    }
}
