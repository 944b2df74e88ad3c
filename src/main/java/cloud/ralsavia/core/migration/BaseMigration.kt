/*
 * Base class for migrations: subclasses implement the suspending migrate() and use an API
 * repository, logger and local repository built from the shared SDK connector.
 */
package cloud.ralsavia.core.migration

import cloud.ralsavia.core.EZLog
import cloud.ralsavia.core.SDKConnector
import cloud.ralsavia.core.data.LocalRepository
import cloud.ralsavia.core.data.http.ApiRepository
import io.ktor.client.HttpClient

abstract class BaseMigration(sdkConnector: SDKConnector) {
    private var customHttpClient: HttpClient? = null

    /**
     * This is lazy because the secondary constructor assigns customHttpClient only after the
     * primary constructor has run, so the client is read on first use rather than during
     * construction.
     */
    internal val apiRepository: ApiRepository by lazy { ApiRepository(sdkConnector, customHttpClient) }
    internal val logging: EZLog by lazy {  EZLog("BaseMigration", sdkConnector.logLevel) }
    internal val localRepository: LocalRepository =
        LocalRepository(sdkConnector.localStorage)

    constructor(sdkConnector: SDKConnector, customHttpClient: HttpClient? = null) : this(sdkConnector) {
        this.customHttpClient = customHttpClient
    }

    abstract suspend fun migrate()
}
