package cloud.ralsavia.core.data.http

import android.util.Log
import io.ktor.client.plugins.logging.Logger

/**
 * Writes every message at info level under the tag "core.http".
 */
actual class AndroidLogger : Logger {

    companion object {
        private const val Tag = "core.http"
    }

    actual override fun log(message: String) {
        Log.i(Tag, message)
    }
}
