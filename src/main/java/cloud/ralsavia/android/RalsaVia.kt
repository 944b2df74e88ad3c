/*
 * Holds the push SDK's single set of services. configure builds them all into lateinit fields, and
 * every other member reads those fields, so any call made before configure throws
 * UninitializedPropertyAccessException. Push tokens come in through onNewToken, which initialises
 * the push service under syncLock. Tag and opt-out changes write their storage and then run sync
 * under the same lock, so no other locked call can slip in between the write and the sync that
 * follows it. Incoming message data is decoded in onMessageReceived and sent either to the
 * notification handler or to a registered command handler.
 */
package cloud.ralsavia.android

import android.app.Application
import android.content.pm.PackageManager
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import cloud.ralsavia.android.config.Config
import cloud.ralsavia.android.handler.CommandHandler
import cloud.ralsavia.android.handler.NotificationHandler
import cloud.ralsavia.android.handler.convert
import cloud.ralsavia.android.message.CommandWrapper
import cloud.ralsavia.android.message.NotificationWrapper
import cloud.ralsavia.android.model.EZTag
import cloud.ralsavia.core.EZLog
import cloud.ralsavia.core.PushService
import cloud.ralsavia.core.SDKConnector
import cloud.ralsavia.core.data.LocalRepository
import cloud.ralsavia.core.data.http.Result
import cloud.ralsavia.core.data.model.CoreTag
import cloud.ralsavia.core.data.model.Report
import cloud.ralsavia.core.preference.KMMPreference
import cloud.ralsavia.core.storage.OptOutStorage
import cloud.ralsavia.core.storage.ReportStorage
import cloud.ralsavia.core.storage.TagStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.lighthousegames.logging.KmLogging

/**
 * The push SDK's entry. [configure] builds its services over the app's storage; a push token
 * registers the device (or updates its token) and synchronises tags, opt-out, permission and
 * reports with the push backend.
 */
object RalsaVia {
    /**
     * Passed to SDKConnector, whose getSDKVersion returns it.
     */
    const val SDK_VERSION = "2.0.0"

    /** The app's manifest meta-data that holds the licence key the SDK sends as its environment id. */
    const val LICENSE_KEY = "cloud.ralsavia.LICENSE_KEY"

    /** An API endpoint stored in the SDK's settings takes the place of [Config.endpoint]. */
    const val ENDPOINT_KEY = "api_endpoint"

    /**
     * Only configure sets this; the private setter stops callers from replacing it.
     */
    lateinit var config: Config
        private set

    /**
     * Lets callers check that configure has run before they use members that read the lateinit
     * services.
     */
    val isConfigured get() = ::config.isInitialized
    /**
     * Like the fields below, this is set only in configure.
     */
    private lateinit var application: Application
    private lateinit var scope: CoroutineScope
    private lateinit var pushService: PushService
    private lateinit var tagStorage: TagStorage
    private lateinit var optOutStorage: OptOutStorage
    private lateinit var reportStorage: ReportStorage
    private lateinit var logging: EZLog
    private lateinit var notificationHandler: NotificationHandler

    /** The app's handlers for command messages, by the command's name. */
    val commandHandlers = mutableMapOf<String, CommandHandler<*>>()

    /**
     * A second call replaces every service with new instances over fresh preferences. The scope
     * given here runs every launched request, so cancelling it drops pending token and report
     * work.
     */
    fun configure(application: Application, scope: CoroutineScope, block: Config.() -> Unit) {
        this.application = application
        this.scope = scope
        // block runs after the defaults are set, so anything it assigns wins over them.
        config = Config(channelId = "ralsavia", channelName = "", icon = 0).apply(block)
        // EZLog writes through KmLogging; set up before the first EZLog, it passes every level on to EZLog's own filter.
        KmLogging.setLogLevel(if (config.logLevel == cloud.ralsavia.core.LogLevel.NONE) org.lighthousegames.logging.LogLevel.Off else org.lighthousegames.logging.LogLevel.Verbose)
        // This one preferences instance is handed to the connector and is also read for the stored
        // push token at the end of configure.
        val preferences = KMMPreference(application)
        // A missing meta-data bundle or key gives an empty licence key instead of failing
        // configure.
        val licenseKey = application.packageManager
            .getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(LICENSE_KEY) ?: ""
        // A stored endpoint wins; config.endpoint is used only when none is stored.
        val endpoint = preferences.getString(ENDPOINT_KEY) ?: config.endpoint
        // Debug output is enabled for every level except NONE.
        val connector = SDKConnector(preferences, config.logLevel, licenseKey, config.logLevel != cloud.ralsavia.core.LogLevel.NONE, SDK_VERSION, endpoint)
        pushService = PushService(connector)
        tagStorage = TagStorage(connector)
        optOutStorage = OptOutStorage(connector)
        reportStorage = ReportStorage(connector)
        logging = EZLog("RalsaVia", config.logLevel)
        // The channel is created before the handler, so notifications posted on config.channelId
        // have a channel to use.
        NotificationManagerCompat.from(application).createNotificationChannel(
            NotificationChannelCompat.Builder(config.channelId, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(config.channelName).build()
        )
        // The handler gets the same channel id, name and icon that the channel above was built
        // from.
        notificationHandler = NotificationHandler(application, config.channelId, config.channelName, config.icon)
        // A token from an earlier start registers again or synchronises; a new one comes through onNewToken.
        LocalRepository(preferences).pushToken?.let { onNewToken(it) }
    }

    /** A new push token: registers the device, or updates its token, then synchronises. */
    fun onNewToken(token: String) {
        // Runs on the configured scope, so the caller returns without waiting for the backend.
        scope.launch {
            // Two failure paths are logged. The outer runCatching catches an exception thrown by
            // the lock or by init. The inner onFailure catches a failed Result that init returns.
            runCatching { syncLock.withLock { pushService.init(token) } }
                .onSuccess { result -> result.onFailure { logging.e(it) } }
                .onFailure { logging.e(it) }
        }
    }

    /**
     * A push message's data: a [NotificationWrapper] under [NOTIFICATION] is shown as a notification,
     * a [CommandWrapper] under [COMMAND] goes to the handler registered for its command.
     */
    fun onMessageReceived(data: Map<String, String>) {
        // Any decoding or handler exception is logged here instead of reaching the caller. Both
        // parts share one runCatching, so a failure in the notification part skips the command
        // part.
        runCatching {
            data[NOTIFICATION]?.let { notificationHandler(convert<NotificationWrapper>(it)) }
            // The handler is looked up by the exact command text, and the command's data is passed
            // to it.
            data[COMMAND]?.let { convert<CommandWrapper>(it) }?.let { commandHandlers[it.command]?.invoke(it.data) ?: logging.w("No handler for ${it.command}") }
        }.onFailure { logging.e(it) }
    }

    /**
     * Keys in the push data map whose string values convert turns into the wrapper types.
     */
    const val NOTIFICATION = "notification"
    const val COMMAND = "command"

    /**
     * The result is dropped here. A failed send stays queued in ReportStorage and goes again with
     * its next send.
     */
    internal fun sendReport(report: Report) {
        scope.launch { reportStorage.report(report) }
    }

    /**
     * This call takes no lock and launches nothing, so the calling coroutine waits for the pairing
     * request.
     */
    suspend fun registerAsTest(environment: String, signature: String, deviceName: String, identifier: String): Result<Unit> =
        pushService.pairDevice(environment, signature, deviceName, identifier)

    /**
     * Registration, tag changes and opt-out from several callers take turns: a sync marks every
     * queued tag as sent once its request returns, so a tag queued meanwhile would be lost.
     */
    private val syncLock = Mutex()

    /**
     * Storing the tags and running sync happen under one lock, so no other locked call runs
     * between them. The block's value is sync's result, which is handed back to the caller.
     */
    suspend fun addTags(tags: Collection<EZTag>) = syncLock.withLock {
        // Copies key, value and ttl from each EZTag into a CoreTag unchanged.
        tagStorage.add(tags.map { CoreTag(it.key, it.value, it.ttl) })
        sync()
    }

    /**
     * Removes tags by key only, then syncs as addTags does.
     */
    suspend fun removeTags(keys: List<String>) = syncLock.withLock {
        tagStorage.remove(keys)
        sync()
    }

    /** Opts out or in. While opted out every request is blocked, opt-in included: it stays pending and the sync sends it. */
    suspend fun optOut(optOut: Boolean): Result<Unit> = syncLock.withLock { optOutStorage.optOut(optOut).also { sync() } }

    /**
     * Read directly from the push service without taking the lock.
     */
    fun isOptOut() = pushService.isOptOut()

    /**
     * Runs in the caller's coroutine without the lock, unlike the tag and opt-out calls.
     */
    suspend fun permission(granted: Boolean): Result<Unit> = pushService.permission(granted)

    /**
     * Never throws: a failure from syncStorages is logged and kept in the returned value. This
     * function takes no lock itself, so it is called only from code that already holds syncLock.
     */
    private suspend fun sync() = runCatching { pushService.syncStorages() }.onFailure { logging.e(it) }
}
