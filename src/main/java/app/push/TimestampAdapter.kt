package app.push

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import datetime.DateTime
import java.time.OffsetDateTime

/** Reads and writes the DateTime scalar as ISO-8601 text. */
object TimestampAdapter {
    val ADAPTER: Adapter<DateTime> = object : Adapter<DateTime> {
        override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters) =
            DateTime(OffsetDateTime.parse(reader.nextString()!!))

        override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: DateTime) {
            writer.value(value.value.toString())
        }
    }

    fun adapter() = ADAPTER
}
