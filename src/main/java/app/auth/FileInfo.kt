package app.auth

/**
 * All three fields are plain strings with no validation here.
 */
data class FileInfo(
    val fileData: String,
    val fileName: String,
    val fileType: String
)
