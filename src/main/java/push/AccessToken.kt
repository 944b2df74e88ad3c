/*
 * Keeps the access token as an opaque string that Gson reads and writes as a plain JSON string
 * through the attached adapter. encrypt pulls the subject claim out of the token's payload.
 */
package push

import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.util.Base64
import org.json.JSONObject

/** The access token that the token endpoint issues, a JWT; its text is the token itself. */
@JsonAdapter(AccessToken.Adapter::class)
class AccessToken(private val token: String) {
    override fun toString() = token

    class Adapter : TypeAdapter<AccessToken>() {
        override fun write(out: JsonWriter, value: AccessToken?) {
            // A null token is written as JSON null.
            out.value(value?.token)
        }

        override fun read(reader: JsonReader) = AccessToken(reader.nextString())
    }
}

/**
 * The MSISDN that the token was issued for: the subject claim of its payload, which the app keeps
 * as the user's MSISDN. Empty when the token carries none.
 */
fun AccessToken.encrypt(): String = runCatching {
    // Takes the second of the dot-separated parts and decodes it as URL-safe Base64. A token with
    // fewer than two parts, bad Base64 or bad JSON throws inside runCatching, which returns "".
    val payload = toString().split(".")[1]
    // optString also gives "" when the payload has no sub field.
    JSONObject(String(Base64.getUrlDecoder().decode(payload))).optString("sub")
}.getOrDefault("")
