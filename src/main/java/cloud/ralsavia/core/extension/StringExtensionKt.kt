package cloud.ralsavia.core.extension

import cloud.ralsavia.core.exceptions.ExceptionHandler
import hashing.HashFunctions
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

val jsonIgnoreUnknown = Json {
    // Skips fields these classes don't declare instead of failing the decode.
    ignoreUnknownKeys = true
}

/**
 * Returns null on any decode failure, after reporting it at HIGH severity.
 */
inline fun <reified T> String.fromJson(): T? {
    var result: T? = null
    try {
        result = jsonIgnoreUnknown.decodeFromString(this)
    } catch (exception: Exception) {
        ExceptionHandler.handleException(exception)
        exception.printStackTrace()
    }
    return result
}

inline fun <reified T> T.toJson() = jsonIgnoreUnknown.encodeToString(this)

/**
 * Extension function on String to create a secure hash with a salt value.
 *
 * @param salt The salt value to combine with the string before hashing.
 * @return The string form of the hash.
 */
fun String.toSecureHash(salt: String): String {
    val hasher = HashFunctions.standard
    // Salt goes after the text, so "ab"+"c" and "a"+"bc" hash alike.
    val saltedString = "$this$salt" // Concatenate the string with the salt
    val hash = hasher.hash(saltedString.toByteArray()) // Compute the hash

    return hash.toString() // String form of the hash
}
