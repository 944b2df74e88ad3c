/*
 * Adds two hooks to an HttpClient: each send throws OptOutException whenever getOptOut returns
 * true, and any response carrying X-Token-State BROKEN_TOKEN triggers the suspend callback.
 */
package cloud.ralsavia.core.data.http.plugins

import cloud.ralsavia.core.exceptions.OptOutException
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.plugin
import io.ktor.client.statement.HttpReceivePipeline

internal fun HttpClient.interceptIfOptOut(
    getOptOut: () -> Boolean
) {
    plugin(HttpSend).intercept { request ->
        if (getOptOut()) throw OptOutException()
        execute(request)
    }
}

internal fun HttpClient.updateTokenIfRequired(
    callback: suspend () -> Unit
) {
    receivePipeline.intercept(HttpReceivePipeline.After) {
        if (it.headers.contains(
                name = "X-Token-State",
                value = "BROKEN_TOKEN"
            )
        ) {
            callback()
        }
    }
}
