package app.push

import android.content.Context
import android.net.Uri
import android.util.Base64
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException

/** Writes a shared file that a page handed over (Base64) into the app's cache and returns its content URI. */
class AttachmentWriter(private val context: Context) {

    @Throws(IOException::class)
    fun saveAttachment(fileName: String, fileData: String, fileType: String): Uri? {
        val directory = File(context.cacheDir, "attachments").apply { mkdirs() }
        // Only the name's last segment is used, so a name cannot leave the attachments folder.
        val file = File(directory, File(fileName).name.ifEmpty { "attachment" })
        file.writeBytes(Base64.decode(fileData.substringAfter("base64,"), Base64.DEFAULT))
        return FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    }
}
