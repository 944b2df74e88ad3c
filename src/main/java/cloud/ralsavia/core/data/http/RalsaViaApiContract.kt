/*
 * Each call suspends on one backend request for a consumer id. Calls whose answer the SDK reads
 * return a decoded model; the rest return the raw HttpResponse for the caller to check.
 */
package cloud.ralsavia.core.data.http

import cloud.ralsavia.core.data.model.Consumer
import cloud.ralsavia.core.data.model.ConsumerConfiguration
import cloud.ralsavia.core.data.model.CoreTag
import cloud.ralsavia.core.data.model.Environment
import cloud.ralsavia.core.data.model.RegisterResult
import cloud.ralsavia.core.data.model.Report
import cloud.ralsavia.core.data.model.TestDevice
import io.ktor.client.statement.HttpResponse

/** The push backend's API as the SDK calls it. */
internal interface RalsaViaApiContract {
    suspend fun consumerConfiguration(consumerId: String): ConsumerConfiguration
    suspend fun deleteConsumer(consumerId: String): HttpResponse
    /**
     * Tags are deleted by key alone, while postTag sends full CoreTag values.
     */
    suspend fun deleteTag(consumerId: String, tags: Collection<String>): HttpResponse
    suspend fun environment(consumerId: String, environmentId: String): Environment
    /**
     * Opting in and opting out are separate requests that take only the consumer id.
     */
    suspend fun optIn(consumerId: String): HttpResponse
    suspend fun optOut(consumerId: String): HttpResponse
    suspend fun pairDevice(consumerId: String, device: TestDevice): HttpResponse
    suspend fun permission(consumerId: String, granted: Boolean): HttpResponse
    suspend fun postTag(consumerId: String, tags: Collection<CoreTag>): HttpResponse
    /**
     * The only call that takes the whole Consumer model alongside its id.
     */
    suspend fun register(consumer: Consumer, consumerId: String): RegisterResult
    /**
     * Sends many reports in one request; ReportStorage passes its whole pending queue.
     */
    suspend fun report(consumerId: String, reports: Collection<Report>): HttpResponse
    suspend fun updatePushToken(consumerId: String, pushToken: String): HttpResponse
}
