package cloud.ralsavia.core.data.http

import android.util.Log
import io.ktor.client.plugins.logging.Logger

/**
 * Writes every message at info level under the tag "core.http".
 */
class AndroidLogger : Logger {

    companion object {
        private const val Tag = "core.http"
    }

    override fun log(message: String) {
        Log.i(Tag, message)
    }
}

/** The logger that the client's Logging plugin writes to when logging is on. */
internal val httpLogger: Logger = AndroidLogger()
