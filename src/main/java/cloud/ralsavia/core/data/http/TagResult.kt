/*
 * Maps tag codes to constants serialized as the strings "0" and "1"; fromCode returns null for
 * unknown codes.
 */
package cloud.ralsavia.core.data.http

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class TagResult(val code: Int)
{
    @SerialName("0") MUST_BE_SENSITIVE(0),
    @SerialName("1") NOT_FOUND(1);

    companion object {
        fun fromCode(code: Int) =
            entries.firstOrNull {it.code == code}
    }
}
