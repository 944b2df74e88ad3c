package app.push

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The app's own log file of background work, which the More menu can show. */
class AppLogReader(context: Context) {
    private val file = File(context.filesDir, "app.log")

    @Synchronized
    fun log(message: String) {
        file.appendText("${SimpleDateFormat("dd.MM HH:mm:ss", Locale.GERMANY).format(Date())} $message\n")
    }

    fun readLog(): String = if (file.exists()) file.readText() else ""
}
