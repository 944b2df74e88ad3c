/*
 * A one-method check that each implementing screen answers for itself.
 */
package privacy

/** A screen that says whether its content is hidden from the recents overview and screenshots. */
interface PrivacyScreen {
    fun isPrivacyScreenEnabled(): Boolean
}
