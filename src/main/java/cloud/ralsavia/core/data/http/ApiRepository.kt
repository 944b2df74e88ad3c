/*
 * Sends the SDK's consumer calls (configuration, registration, tags, reports, opt-in and opt-out,
 * permissions, device pairing, push token) through one Ktor client, each as a typed resource
 * request with a JSON content type and, for most, the consumer id in an X-Consumer-Id header. The
 * client is either injected or built from the SDKConnector's settings. A built client also gets
 * two plugins: one that reads the locally stored opt-out flag, and one that resends the stored
 * push token when its trigger fires. Local state is only read here, through a LocalRepository over
 * the connector's storage.
 */
package cloud.ralsavia.core.data.http

import cloud.ralsavia.core.EZLog
import cloud.ralsavia.core.SDKConnector
import cloud.ralsavia.core.data.LocalRepository
import cloud.ralsavia.core.data.http.plugins.interceptIfOptOut
import cloud.ralsavia.core.data.http.plugins.updateTokenIfRequired
import cloud.ralsavia.core.data.model.Consumer
import cloud.ralsavia.core.data.model.ConsumerConfiguration
import cloud.ralsavia.core.data.model.CoreTag
import cloud.ralsavia.core.data.model.Environment
import cloud.ralsavia.core.data.model.RegisterResult
import cloud.ralsavia.core.data.model.Report
import cloud.ralsavia.core.data.model.TestDevice
import cloud.ralsavia.core.data.model.Token
import cloud.ralsavia.core.extension.notNull
import cloud.ralsavia.core.resources.ConsumerConfigurationResource
import cloud.ralsavia.core.resources.ConsumerResource
import cloud.ralsavia.core.resources.DeleteConsumer
import cloud.ralsavia.core.resources.DeleteTag
import cloud.ralsavia.core.resources.EnvironmentResource
import cloud.ralsavia.core.resources.OptIn
import cloud.ralsavia.core.resources.OptOut
import cloud.ralsavia.core.resources.Pairing
import cloud.ralsavia.core.resources.PermissionDenied
import cloud.ralsavia.core.resources.PermissionGranted
import cloud.ralsavia.core.resources.PostTag
import cloud.ralsavia.core.resources.SendReport
import cloud.ralsavia.core.resources.TokenResource
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.resources.delete
import io.ktor.client.plugins.resources.get
import io.ktor.client.plugins.resources.patch
import io.ktor.client.plugins.resources.post
import io.ktor.client.plugins.resources.put
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType

internal class ApiRepository(
    private val sdkConnector: SDKConnector,
    client: HttpClient?
) : RalsaViaApiContract {

    private val localRepository = LocalRepository(
        preferences = sdkConnector.localStorage
    )

    /**
     * An injected client is used as is, so the opt-out and token plugins are installed only when
     * client is null; a caller passing its own client gets neither.
     */
    private val httpClient = client ?: initHttpClient()

    private val logging = EZLog(
        logTag = "ApiRepository",
        logLevel = sdkConnector.logLevel
    )

    private fun initHttpClient(): HttpClient {
        val client = getClient(
            sdkVersion = sdkConnector.getSDKVersion(),
            logging = sdkConnector.isDebugEnabled,
            baseUrl = sdkConnector.getAPIEndpoint(),
            logLevel = sdkConnector.logLevel
        )
        // Passing a function reference means the flag is read again each time the plugin calls it,
        // not fixed when the client is built.
        client.interceptIfOptOut(::isOptedOut)
        // The callback sends the stored token first and logs afterwards; that request goes through
        // this same client, so it also passes both plugins.
        client.updateTokenIfRequired {
            sendPushToken()
            logging.i("received BROKEN_TOKEN -> sending new push token")
        }
        return client
    }


    private fun isOptedOut(): Boolean {
        // A missing opt-out record counts as not opted out: null gives false.
        return localRepository.getOptOut()?.enabled ?: false
    }

    private suspend fun sendPushToken() {
        // Both values come from local storage, so the resend uses whatever consumer id and token
        // were last saved there.
        notNull(localRepository.getConsumerId(), localRepository.getPushToken()) { consumerId, pushToken ->
            updatePushToken(consumerId, pushToken)
        }
    }

    /**
     * body decodes the JSON reply into ConsumerConfiguration; a reply that does not match throws
     * from body instead of returning.
     */
    override suspend fun consumerConfiguration(consumerId: String): ConsumerConfiguration {
        return httpClient.get(ConsumerConfigurationResource()) {
            contentType(ContentType.Application.Json)
            header("X-Consumer-Id", consumerId)
        }
            .body<ConsumerConfiguration>()
    }

    override suspend fun deleteConsumer(consumerId: String): HttpResponse {
        return httpClient.delete(DeleteConsumer()) {
            contentType(ContentType.Application.Json)
            header("X-Consumer-Id", consumerId)
        }
    }

    /**
     * The tags travel as the JSON body of a DELETE request, serialized as an array of strings.
     */
    override suspend fun deleteTag(consumerId: String, tags: Collection<String>): HttpResponse {
        return httpClient.delete(DeleteTag()) {
            contentType(ContentType.Application.Json)
            header("X-Consumer-Id", consumerId)
            setBody(tags)
        }
    }

    /**
     * The environment is picked by environmentId in the resource path, and the reply is decoded
     * into Environment.
     */
    override suspend fun environment(consumerId: String, environmentId: String): Environment {
        return httpClient.get(EnvironmentResource(environmentId)) {
            contentType(ContentType.Application.Json)
        }.body<Environment>()
    }

    /**
     * Both public methods delegate to the private optOut(consumerId, enabled); optIn passes false,
     * which selects the OptIn resource.
     */
    override suspend fun optIn(consumerId: String): HttpResponse {
        return optOut(consumerId, false)
    }

    override suspend fun optOut(consumerId: String): HttpResponse {
        return optOut(consumerId, true)
    }

    override suspend fun pairDevice(consumerId: String, device: TestDevice): HttpResponse {
        return httpClient.post(Pairing()) {
            contentType(ContentType.Application.Json)
            header("X-Consumer-Id", consumerId)
            setBody(device)
        }
    }

    /**
     * granted only picks the resource; both branches are bodiless PATCH requests carrying just the
     * consumer header.
     */
    override suspend fun permission(consumerId: String, granted: Boolean): HttpResponse {
        return if (granted) {
            httpClient.patch(PermissionGranted()) {
                contentType(ContentType.Application.Json)
                header("X-Consumer-Id", consumerId)
            }
        } else {
            httpClient.patch(PermissionDenied()) {
                contentType(ContentType.Application.Json)
                header("X-Consumer-Id", consumerId)
            }
        }
    }

    override suspend fun postTag(consumerId: String, tags: Collection<CoreTag>): HttpResponse {
        return httpClient.post(PostTag()) {
            contentType(ContentType.Application.Json)
            header("X-Consumer-Id", consumerId)
            setBody(tags)
        }
    }

    /**
     * Here the consumer id goes into the resource path instead of an X-Consumer-Id header, and the
     * consumer object is the JSON body.
     */
    override suspend fun register(consumer: Consumer, consumerId: String): RegisterResult {
        return httpClient.put(ConsumerResource(consumerId)) {
            contentType(ContentType.Application.Json)
            setBody(consumer)
        }.body<RegisterResult>()
    }

    override suspend fun report(consumerId: String, reports: Collection<Report>): HttpResponse {
        return httpClient.post(SendReport()) {
            contentType(ContentType.Application.Json)
            header("X-Consumer-Id", consumerId)
            setBody(reports)
        }
    }

    /**
     * The raw token is wrapped in Token so the body is a JSON object rather than a bare string.
     */
    override suspend fun updatePushToken(consumerId: String, pushToken: String): HttpResponse {
        return httpClient.patch(TokenResource()) {
            contentType(ContentType.Application.Json)
            header("X-Consumer-Id", consumerId)
            setBody(Token(pushToken))
        }
    }

    /**
     * enabled true sends PATCH to OptOut and false to OptIn; neither sends a body, and the stored
     * opt-out flag is not changed here.
     */
    private suspend fun optOut(consumerId: String, enabled: Boolean): HttpResponse {
        return if (enabled) {
            httpClient.patch(OptOut()) {
                contentType(ContentType.Application.Json)
                header("X-Consumer-Id", consumerId)
            }
        } else {
            httpClient.patch(OptIn()) {
                contentType(ContentType.Application.Json)
                header("X-Consumer-Id", consumerId)
            }
        }
    }
}
