package app.auth

/**
 * All three fields are plain strings with no validation here.
 */
data class File(
    val data: String,
    val name: String,
    val type: String
)
