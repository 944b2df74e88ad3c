/*
 * Wraps a list of push tags. empty() builds the msisdn and user_id tags from their keys alone.
 */
package util

import cloud.ralsavia.android.model.EZTag

/** The user's attributes as push tags; [empty] clears them, as on logout. */
class PushAttributes(val tags: List<EZTag>) {
    companion object {
        const val MSISDN = "msisdn"
        const val USER_ID = "user_id"

        fun empty() = PushAttributes(listOf(EZTag(MSISDN), EZTag(USER_ID)))
    }
}
