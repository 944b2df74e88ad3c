/*
 * Shared content: files, text, title and url, each of which may be null.
 */
package de.jalvenex.android.data

import androidx.annotation.Keep
import app.auth.FileInfo

@Keep
data class SharingData(
    val files: List<FileInfo>?,
    var text: String?,
    val title: String?,
    var url: String?,
)
