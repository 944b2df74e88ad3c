/*
 * Sets up a Ktor client so that non-2xx responses throw, requests get an optional base URL and
 * SDK-version and device-language headers, JSON is decoded leniently, and type-safe resources
 * work. A response validator also drives the shared syncTimeout and nextSyncTimeout globals. It
 * resets them on validated responses and steps them up on error responses, which it turns into
 * HttpException.
 */
package cloud.ralsavia.core.data.http

import cloud.ralsavia.core.data.model.Error
import cloud.ralsavia.core.exceptions.HttpException
import cloud.ralsavia.core.extension.jsonIgnoreUnknown
import cloud.ralsavia.core.nextSyncTimeout
import cloud.ralsavia.core.platform
import cloud.ralsavia.core.syncTimeout
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.ResponseException
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.resources.Resources
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.SerializationException

internal fun <T: HttpClientEngineConfig> HttpClientConfig<T>.config(
    logging: Boolean,
    sdkVersion: String,
    baseUrl: String?
) {
    // expectSuccess makes non-2xx responses fail with ResponseException, which
    // handleResponseExceptionWithRequest below receives.
    expectSuccess = true

    defaultRequest {
        if (baseUrl != null) {
            url(baseUrl)
        }
    }

    if (logging) {
        install(Logging) {
            logger = httpLogger
            level = LogLevel.ALL
        }
    }

    install(ContentNegotiation) {
        json(jsonIgnoreUnknown)
    }

    install(Resources)

    install(DefaultRequest) {
        header("X-SDK-Version", sdkVersion)
        header("X-Device-Language", platform.local)
    }


    HttpResponseValidator {
        // Every validated response resets syncTimeout to 60000 ms and the backoff that follows it.
        validateResponse { response ->
            syncTimeout = 60000L
            nextSyncTimeout = 120000L
        }

        // Failures that are not ResponseException, such as I/O errors, are left untouched by this
        // handler.
        handleResponseExceptionWithRequest { exception, request ->
            val currentException = exception as? ResponseException ?: return@handleResponseExceptionWithRequest

            val response = currentException.response
            val responseStatusCode = response.status.value
            if (responseStatusCode !in 200..299) {
                val textError = response.bodyAsText()
                // the retry interval is doubled after every failed response, up to a maximum
                val error = try {
                    jsonIgnoreUnknown.decodeFromString<Error>(textError)
                } catch (e: SerializationException) {
                    val error = Error(
                        null,
                        listOf(textError),
                        response.status.value,
                        response.status.description,
                    )
                    throw HttpException(error)
                } finally {
                    syncTimeout = nextSyncTimeout
                    nextSyncTimeout = (syncTimeout * 2).coerceAtMost(1920000L)
                }

                throw HttpException(error)
            }
        }
    }
}
