/*
 * Decodes a JSON payload into the reified type T with the default Json serializer module;
 * malformed input throws.
 */
@file:JvmName("CommandHandlerKt")

package cloud.ralsavia.android.handler

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

inline fun <reified T> convert(payload: String): T {
    return Json.decodeFromString(Json.serializersModule.serializer<T>(), payload)
}
