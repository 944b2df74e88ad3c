/*
 * Converts the Volume enum to and from the JSON string that carries it, going through rawValue in
 * both directions.
 */
package typeadapters

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import types.Volume

/** Reads and writes [Volume] as its raw GraphQL name. */
object VolumeAdapter : Adapter<Volume> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Volume =
        Volume.safeValueOf(reader.nextString()!!)

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Volume) {
        writer.value(value.rawValue)
    }
}
