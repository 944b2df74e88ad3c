/*
 * Keeps the user's opt-out choice in local storage and reports it to the backend as an opt-out or
 * opt-in call. Each change is stored with a state: SENT once the call succeeds, PENDING when the
 * consumer id is missing or the call fails. synchronize later resends any PENDING value and marks
 * it SENT. migrateOptOut only turns a stored JSON string into the current local model and makes no
 * network call.
 */
package cloud.ralsavia.core.storage

import cloud.ralsavia.core.EZLog
import cloud.ralsavia.core.SDKConnector
import cloud.ralsavia.core.data.LocalRepository
import cloud.ralsavia.core.data.http.ApiRepository
import cloud.ralsavia.core.data.http.Result
import cloud.ralsavia.core.data.model.OptOut
import cloud.ralsavia.core.data.model.enums.OptOutState
import cloud.ralsavia.core.exceptions.ConnectionException
import cloud.ralsavia.core.exceptions.ExceptionHandler
import cloud.ralsavia.core.exceptions.HttpException
import cloud.ralsavia.core.extension.jsonIgnoreUnknown
import io.ktor.client.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

internal class OptOutStorage(sdkConnector: SDKConnector) : Storage() {

    private val localRepository: LocalRepository = LocalRepository(sdkConnector.localStorage)
    /**
     * Lazy, so customHttpClient is read at first use, after the secondary constructor has assigned
     * it; an eager initializer would always see null.
     */
    private val apiRepository by lazy { ApiRepository(sdkConnector, customHttpClient) }
    private val logging = EZLog("OptOutStorage", sdkConnector.logLevel)
    private var customHttpClient: HttpClient? = null

    constructor(sdkConnector: SDKConnector, customHttpClient: HttpClient? = null) : this(sdkConnector) {
        this.customHttpClient = customHttpClient
    }

    /**
     * Parse errors are reported and swallowed; the method still writes an OptOut, built from
     * whatever fields could be read.
     */
    fun migrateOptOut(value: String) {
        val optOutObject = try {
            jsonIgnoreUnknown.decodeFromString<JsonObject>(value)
        } catch (e: Exception) {
            ExceptionHandler.handleException(e)
            e.printStackTrace()
            null
        }
        // A missing object or field gives a null string, and toBoolean on null is false, so
        // unparsable input is stored as enabled = false.
        val enabled = optOutObject?.get("enabled")?.jsonPrimitive?.content.toBoolean()
        // Matches the enum name exactly and case-sensitively; an unknown or absent state is stored
        // as null.
        val state = optOutObject?.get("state")?.jsonPrimitive?.content?.let { name -> OptOutState.entries.find { it.name == name } }
        state ?: logging.e("Failed to migrate Opt Out: Unknown State")
        localRepository.setOptOut(OptOut(enabled, state))
    }

    suspend fun optOut(optOut: Boolean) : Result<Unit> {
        return withContext(Dispatchers.IO) {
            val consumerId = localRepository.getConsumerId()
                ?: let {
                    localRepository.setOptOut(OptOut(optOut, OptOutState.PENDING))
                    return@withContext Result.failure(RuntimeException("ConsumerId was not found in local storage"))
                }
            return@withContext try {
                if(optOut) apiRepository.optOut(consumerId) else apiRepository.optIn(consumerId)
                localRepository.setOptOut(OptOut(optOut, OptOutState.SENT))
                Result.success(Unit)
            } catch (e: HttpException) {
                localRepository.setOptOut(OptOut(optOut, OptOutState.PENDING))
                Result.failure(e)
            } catch (e: Exception) {
                localRepository.setOptOut(OptOut(optOut, OptOutState.PENDING))
                Result.failure(ConnectionException(e.message))
            }
        }
    }

    override suspend fun synchronize() {
        try {
            // consumerId must be there. Otherwise SDK will be initializing
            val consumerId = localRepository.getConsumerId() ?: return
            // only trigger for sending if there is any not successfully send consent data
            val pendingOptOut = localRepository.getOptOut()?.takeIf { it.state == OptOutState.PENDING } ?: return
            // A null enabled is not true, so it falls through to an opt-in call.
            if(pendingOptOut.enabled == true) {
                // opt-out is still pending, so send it again
                apiRepository.optOut(consumerId)
            } else {
                // optOut set from true to false, so trigger a opt in
                apiRepository.optIn(consumerId)
            }
            localRepository.setOptOut(pendingOptOut.copy(state = OptOutState.SENT))
        } catch (exception: Throwable) {
            logging.e("Failed to submit Opt-Out state")
        }
    }
}
