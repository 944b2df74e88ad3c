/*
 * Builds an OkHttp-backed Ktor client. The shared setup from config is applied first. Logging
 * plugin output is then routed to an EZLog named "HttpClient", created with the caller's logLevel.
 */
package cloud.ralsavia.core.data.http

import cloud.ralsavia.core.EZLog
import cloud.ralsavia.core.LogLevel
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging

fun getClient(
    sdkVersion: String,
    logging: Boolean,
    baseUrl: String?,
    logLevel: LogLevel
) =
    HttpClient(OkHttp) {
        config(logging, sdkVersion, baseUrl)

        val log = EZLog("HttpClient", logLevel)
        install(Logging) {
            this.logger = object: Logger
            {
                // Each message the plugin emits goes to the EZLog instance's d method.
                override fun log(message: String) {
                    log.d(message)
                }
            }
        }
    }
