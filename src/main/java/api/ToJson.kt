package api

import com.apollographql.apollo3.api.json.BufferedSinkJsonWriter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Operation
import okio.Buffer

/**
 * Serializes the receiver to a JSON string.
 */
fun Operation.Data.toJson(customScalarAdapters: CustomScalarAdapters = CustomScalarAdapters.Empty): String {
  val buffer = Buffer()
  // writeData fills the buffer, and readUtf8 then drains it, so each call returns the whole
  // document from a fresh buffer.
  ObjectWriter.writeData(this, BufferedSinkJsonWriter(buffer, null), customScalarAdapters)
  return buffer.readUtf8()
}

/**
 * Serializes the receiver to a JSON string, wrapped in an object under the "data" key.
 */
fun Operation.Data.toJsonWithData(customScalarAdapters: CustomScalarAdapters = CustomScalarAdapters.Empty): String {
  val buffer = Buffer()
  val jsonWriter = BufferedSinkJsonWriter(buffer, null)
  jsonWriter.apply {
    beginObject()
    name("data")

    // Writes the data object as the value of the "data" name; endObject must follow, or the outer
    // object stays open.
    ObjectWriter.writeData(this@toJsonWithData, jsonWriter, customScalarAdapters)

    endObject()
  }

  return buffer.readUtf8()
}
