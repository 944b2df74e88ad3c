/*
 * Keeps a queue of reports in local storage and sends the whole queue to the backend in one
 * request. report appends a report and sends at once; synchronize sends only when something is
 * queued. Failures come back as a Result and are never thrown.
 */
package cloud.ralsavia.core.storage

import cloud.ralsavia.core.SDKConnector
import cloud.ralsavia.core.data.LocalRepository
import cloud.ralsavia.core.data.http.ApiRepository
import cloud.ralsavia.core.data.http.Result
import cloud.ralsavia.core.data.model.Report
import cloud.ralsavia.core.exceptions.ConnectionException
import cloud.ralsavia.core.exceptions.HttpException
import io.ktor.client.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Queues delivered, opened and dismissed reports and sends them; what a failed send leaves queued
 * goes again on the next report or synchronize.
 */
internal class ReportStorage(private val sdkConnector: SDKConnector) : Storage() {
    private val localRepository = LocalRepository(sdkConnector.localStorage)

    /** Lazy for the same reason as in the other storages: the secondary constructor sets the client last. */
    private val apiRepository by lazy { ApiRepository(sdkConnector, customHttpClient) }
    /**
     * Null unless the secondary constructor passes a client; it is read once, when apiRepository
     * is first used.
     */
    private var customHttpClient: HttpClient? = null

    constructor(sdkConnector: SDKConnector, customHttpClient: HttpClient? = null) : this(sdkConnector) {
        this.customHttpClient = customHttpClient
    }

    suspend fun report(report: Report): Result<Unit> {
        // The report is appended before sending, so it survives a failed send or a missing
        // consumer id.
        localRepository.setPendingReports(localRepository.getPendingReports() + report)
        return send()
    }

    override suspend fun synchronize() {
        // An empty queue makes no request at all.
        if (localRepository.getPendingReports().isNotEmpty()) send()
    }

    private suspend fun send(): Result<Unit> = withContext(Dispatchers.IO) {
        // With no consumer id nothing is sent, and the queue is left as it is.
        val consumerId = localRepository.consumerId
            ?: return@withContext Result.failure(RuntimeException("ConsumerId was not found in local storage"))
        // This snapshot is what gets removed later. For example, if [A, B] is sent and C is queued
        // during the request, the stored list becomes [A, B, C] minus [A, B], which is [C].
        val reports = localRepository.getPendingReports()
        try {
            apiRepository.report(consumerId, reports)
            // Only what was sent leaves the queue; reports queued meanwhile stay.
            localRepository.setPendingReports(localRepository.getPendingReports() - reports)
            Result.success(Unit)
        } catch (e: HttpException) {
            // HTTP errors keep their own type.
            Result.failure(e)
        } catch (e: Exception) {
            // Any other exception is wrapped in ConnectionException with its message only, so the
            // original cause is not kept.
            Result.failure(ConnectionException(e.message))
        }
    }
}
