/*
 * Enum for the Volume scalar, with each constant's GraphQL name and a lookup that never throws.
 */
package types

import com.apollographql.apollo3.api.EnumType

/** How much data volume is left: NORMAL or LOW; UNKNOWN__ for a value this app doesn't know. */
enum class Volume(val rawValue: String) {
    NORMAL("NORMAL"),
    LOW("LOW"),
    UNKNOWN__("UNKNOWN__");

    companion object {
        /**
         * The schema type lists only NORMAL and LOW, so UNKNOWN__ exists on the client side alone.
         */
        val type = EnumType("Volume", listOf("NORMAL", "LOW"))

        fun safeValueOf(rawValue: String): Volume = entries.find { it.rawValue == rawValue } ?: UNKNOWN__
    }
}
