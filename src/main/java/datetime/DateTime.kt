/*
 * Wraps an OffsetDateTime as an Apollo custom scalar. type pairs the schema's scalar name with
 * this class's name so that an adapter can map between them.
 */
package datetime

import com.apollographql.apollo3.api.CustomScalarType
import java.time.LocalDate
import java.time.OffsetDateTime

/** The schema's DateTime scalar: an ISO-8601 date and time with its offset, as the API sends it. */
data class DateTime(val value: OffsetDateTime) {
    /**
     * Gives the calendar date in the value's own offset, not in the device's time zone.
     */
    val date: LocalDate get() = value.toLocalDate()

    override fun toString(): String = value.toString()

    companion object {
        val type = CustomScalarType("DateTime", "datetime.DateTime")
    }
}
