/*
 * Drives a push-notification consumer's lifecycle against a remote API. init either registers a
 * new consumer or refreshes an existing one's push token, then adds the default tags and
 * synchronizes the opt-out, tag, report and permission storages. The consumer id and push token
 * are kept in a LocalRepository, and pairDevice, token and unregister fail with a RuntimeException
 * when no consumer id is stored. HTTP errors are returned unchanged as failures, while any other
 * exception is wrapped in ConnectionException. Call init first so that a consumer id exists.
 */
package cloud.ralsavia.core

import cloud.ralsavia.core.data.LocalRepository
import cloud.ralsavia.core.data.http.ApiRepository
import cloud.ralsavia.core.data.http.Result
import cloud.ralsavia.core.data.model.Consumer
import cloud.ralsavia.core.data.model.Environment
import cloud.ralsavia.core.data.model.RegisterResult
import cloud.ralsavia.core.data.model.TestDevice
import cloud.ralsavia.core.exceptions.ConnectionException
import cloud.ralsavia.core.exceptions.HttpException
import cloud.ralsavia.core.migration.StorageMigrations
import cloud.ralsavia.core.storage.OptOutStorage
import cloud.ralsavia.core.storage.PermissionStorage
import cloud.ralsavia.core.storage.ReportStorage
import cloud.ralsavia.core.storage.TagStorage
import io.ktor.client.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PushService(
    private val sdkConnector: SDKConnector
) {
    /**
     * These lazy delegates read customHttpClient only on first access. That lets the secondary
     * constructor's assignment take effect, since nothing touches them during construction.
     */
    private val apiRepository: ApiRepository by lazy { ApiRepository(sdkConnector, customHttpClient) }
    private val tagStorage: TagStorage by lazy { TagStorage(sdkConnector, customHttpClient) }
    private val reportStorage: ReportStorage by lazy { ReportStorage(sdkConnector, customHttpClient) }
    private val optOutStorage: OptOutStorage by lazy { OptOutStorage(sdkConnector, customHttpClient) }
    private val permissionStorage: PermissionStorage by lazy { PermissionStorage(sdkConnector, customHttpClient) }
    private val localRepository: LocalRepository = LocalRepository(sdkConnector.localStorage)
    private val logging = EZLog("PushService", sdkConnector.logLevel)
    private var customHttpClient: HttpClient? = null

    /**
     * Assigns the client after the primary constructor has run. This works only because every
     * dependent above is lazy.
     */
    constructor(sdkConnector: SDKConnector, customHttpClient: HttpClient? = null) : this(sdkConnector) {
        this.customHttpClient = customHttpClient
    }

    private suspend fun addDefaultTags() {
        tagStorage.add(platform.defaultTags)
    }

    /**
     * Runs on the IO dispatcher, and caches the fetched environment locally only on success.
     */
    private suspend fun fetchEnvironment(): Result<Environment> = withContext(Dispatchers.IO) {
        localRepository.consumerId?.let { consumerId ->
            try {
                val environment = apiRepository.environment(consumerId, sdkConnector.licenseKey)
                localRepository.environment = environment
                Result.success(environment)
            } catch (e: HttpException) {
                Result.failure(e)
            } catch (e: Exception) {
                Result.failure(ConnectionException(e.message))
            }
        } ?: Result.failure(RuntimeException("ConsumerId was not found in local storage"))
    }

    /**
     * Token and consumer id are saved only after the API call returns, so a failed registration
     * writes nothing locally.
     */
    private suspend fun register(consumer: Consumer): Result<RegisterResult> {
        return try {
            val result = apiRepository.register(consumer, sdkConnector.licenseKey)
            localRepository.pushToken = consumer.token
            localRepository.consumerId = result.id
            Result.success(result)
        } catch (e: HttpException) {
            Result.failure(e)
        } catch (e: Exception) {
            Result.failure(ConnectionException(e.message))
        }
    }

    private suspend fun updateToken(newToken: String, consumerId: String) {
        val pushToken: String? = localRepository.pushToken
        // If the stored token is "abc" and newToken is "abc", this returns without any network
        // call. If the stored token is null, the API is always called. Exceptions from
        // updatePushToken are not caught here, so they propagate out of init.
        if (pushToken != null && pushToken == newToken) {
            logging.i("Push token unchanged, no update required")
            return
        }
        apiRepository.updatePushToken(consumerId, newToken)
        localRepository.pushToken = newToken
    }

    suspend fun init(pushToken: String): Result<String> = withContext(Dispatchers.Default) {
        // Migrations run before consumerId is read, so the lookup sees the migrated storage.
        StorageMigrations(sdkConnector).migrate()
        val consumerId: String? = localRepository.consumerId
        // A missing consumer id means the device is not registered yet, so a new consumer is
        // created.
        if (consumerId == null) {
            val consumer = Consumer(pushToken, platform.type)
            val result = register(consumer)
            return@withContext if (result.isSuccess) {
                // The environment result is discarded, so a failed fetch does not fail init.
                fetchEnvironment()
                addDefaultTags()
                syncStorages()
                // Falls back to an empty string if the result carries no id.
                Result.success(result.orNull?.id ?: "")
            } else {
                Result.failure(result.exceptionOrNull() ?: RuntimeException("unknown exception"))
            }
        } else {
            addDefaultTags()
            updateToken(pushToken, consumerId)
            syncStorages()
            return@withContext Result.success(consumerId)
        }
    }

    fun isOptOut(): Boolean {
        // When no opt-out record is stored, the consumer counts as not opted out.
        return localRepository.optOut?.enabled ?: false
    }

    suspend fun pairDevice(environment: String, signature: String, deviceName: String, identifier: String): Result<Unit> =
        withContext(Dispatchers.IO) {
            localRepository.consumerId?.let { consumerId ->
                try {
                    val device = TestDevice(environment, signature, deviceName, identifier)
                    apiRepository.pairDevice(consumerId, device)
                    Result.success(Unit)
                } catch (e: HttpException) {
                    Result.failure(e)
                } catch (e: Exception) {
                    Result.failure(ConnectionException(e.message))
                }
            } ?: Result.failure(RuntimeException("ConsumerId was not found in local storage"))
        }

    /**
     * Delegates the permission to the permission storage on the IO dispatcher. overrideStatus
     * defaults to true.
     */
    suspend fun permission(permission: Boolean, overrideStatus: Boolean = true): Result<Unit> =
        withContext(Dispatchers.IO) {
            permissionStorage.permission(permission, overrideStatus)
        }

    /**
     * Each storage is synchronized in turn, in this fixed order. An exception from one stops the
     * ones after it.
     */
    suspend fun syncStorages() {
        optOutStorage.synchronize()
        tagStorage.synchronize()
        reportStorage.synchronize()
        permissionStorage.synchronize()
    }

    /**
     * Unlike updateToken, this always calls the API and does not store the new token in
     * localRepository.
     */
    suspend fun token(token: String): Result<Unit> =
        withContext(Dispatchers.IO) {
            localRepository.consumerId?.let { consumerId ->
                try {
                    apiRepository.updatePushToken(consumerId, token)
                    Result.success(Unit)
                }catch (e: HttpException) {
                    Result.failure(e)
                } catch (e: Exception) {
                    Result.failure(ConnectionException(e.message))
                }
            } ?: Result.failure(RuntimeException("ConsumerId was not found in local storage"))
        }

    suspend fun unregister(): Result<Unit> {
        return localRepository.consumerId?.let {
            try {
                apiRepository.deleteConsumer(it)
                Result.success(Unit)
            } catch (e: HttpException) {
                Result.failure(e)
            } catch (e: Exception) {
                Result.failure(ConnectionException(e.message))
            } finally {
                localRepository.wipe()
            }
        } ?: Result.failure(RuntimeException("ConsumerId was not found in local storage"))
    }

}
