/*
 * Sends the push-permission flag to the backend and caches the last value that was sent. The
 * cached value is overwritten only after a successful call. When a call fails, the value is stored
 * as a pending permission. synchronize replays that pending value through the same permission
 * path. Calls are skipped when the cached value already matches and nothing is pending.
 */
package cloud.ralsavia.core.storage

import cloud.ralsavia.core.EZLog
import cloud.ralsavia.core.SDKConnector
import cloud.ralsavia.core.data.LocalRepository
import cloud.ralsavia.core.data.http.ApiRepository
import cloud.ralsavia.core.data.http.Result
import cloud.ralsavia.core.data.model.PendingPushPermission
import cloud.ralsavia.core.data.model.enums.PushPermission
import cloud.ralsavia.core.exceptions.ConnectionException
import cloud.ralsavia.core.exceptions.HttpException
import io.ktor.client.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PermissionStorage(private val sdkConnector: SDKConnector) : Storage() {

    private val localRepository: LocalRepository = LocalRepository(sdkConnector.localStorage)
    /**
     * Lazy so the client assigned in the secondary constructor is in place before ApiRepository is
     * built.
     */
    private val apiRepository by lazy { ApiRepository(sdkConnector, customHttpClient) }

    private val logging = EZLog("PermissionStorage", sdkConnector.logLevel)
    private var customHttpClient: HttpClient? = null

    constructor(sdkConnector: SDKConnector, customHttpClient: HttpClient? = null) : this(sdkConnector) {
        this.customHttpClient = customHttpClient
    }

    private fun clearPendingPermission() {
        logging.d("Sending Permission successful. clearPendingPermission if there is any")
        // A null permission with isPending false is the shape synchronize treats as nothing to
        // resend.
        localRepository.setPendingPermission(PendingPushPermission(null, false))
    }

    private fun setPendingPermission(permission: Boolean) {
        logging.d("Sending Permission failed. Store as Pending Permission")
        localRepository.setPendingPermission(PendingPushPermission(permission, true))
    }

    /**
     * With overrideStatus false, nothing is sent until some permission has been cached, so a first
     * value can only come from an overriding call.
     */
    suspend fun permission(permission: Boolean, overrideStatus: Boolean = true) : Result<Unit> {
        return withContext(Dispatchers.IO) {
            val consumerId = localRepository.getConsumerId()
                ?: return@withContext Result.failure(RuntimeException("ConsumerId was not found in local storage"))
            if(!overrideStatus) {
                if (localRepository.getPermission() == null) {
                    // no permission stored yet and the status must not be overridden
                    return@withContext Result.success(Unit)
                }
            }
            return@withContext try {
                val cachedStoredState = localRepository.getPermission()
                // Example: cached granted = true, permission = true, not pending gives no request;
                // permission = false, or any pending entry, sends the request. No cache at all
                // counts as different.
                if(cachedStoredState?.granted != permission || localRepository.getPendingPermission().isPending == true) {
                    // only send to backend if state differs from cached state or current data is pending
                    apiRepository.permission(consumerId, permission)
                    localRepository.setPermission(PushPermission(permission))
                    clearPendingPermission()
                }
                Result.success(Unit)
            } catch (e: HttpException) {
                setPendingPermission(permission)
                Result.failure(e)
            } catch (e: Exception) {
                setPendingPermission(permission)
                Result.failure(ConnectionException(e.message))
            }
        }
    }

    /**
     * Replays with overrideStatus true; since the pending flag is set, the request is always sent.
     * The Result is ignored, and a failure stores the value as pending again.
     */
    override suspend fun synchronize() {
        val pendingPermission = localRepository.getPendingPermission()
        val savedPermission = pendingPermission.permission
        if(pendingPermission.isPending != true || savedPermission == null) return // nothing to repair
        permission(savedPermission)
    }
}
