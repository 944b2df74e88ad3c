/*
 * Runs the push SDK end to end under Robolectric against a local PushBackend server whose URL each
 * test writes into the SDK's preferences first. register configures the SDK, hands it a token and
 * waits until the server holds one consumer with its platform tag and no tags remain queued
 * locally. Tests then call the SDK and read what the server recorded or what LocalRepository
 * stored. They also change the server between calls (clearing consumers, switching sensitive keys,
 * breaking the token) to force refusals and retries. One test seeds old-format preference values
 * to check the storage migration.
 */
package cloud.ralsavia

import de.jalvenex.android.idleUntil
import android.content.Context
import cloud.ralsavia.android.RalsaVia
import cloud.ralsavia.android.config.LogLevel
import cloud.ralsavia.android.model.EZTag
import cloud.ralsavia.core.PushService
import cloud.ralsavia.core.SDKConnector
import cloud.ralsavia.core.data.LocalRepository
import cloud.ralsavia.core.data.model.Report
import cloud.ralsavia.core.data.model.ReportType
import cloud.ralsavia.core.data.model.enums.OptOutState
import cloud.ralsavia.core.exceptions.HttpException
import cloud.ralsavia.core.extension.toSecureHash
import cloud.ralsavia.core.preference.KMMPreference
import cloud.ralsavia.core.syncTimeout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.backend.PushBackend

@RunWith(RobolectricTestRunner::class)
class PushSdkTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own fresh server.
     */
    private val backend = PushBackend()
    /**
     * These getters are evaluated on every access, so local always reads the preferences as they
     * are at that moment.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val preferences get() = app.getSharedPreferences("ralsavia", Context.MODE_PRIVATE)
    private val local get() = LocalRepository(KMMPreference(app))

    @Before
    fun start() {
        backend.start()
        // commit writes synchronously, so the URL is stored before any test configures the SDK.
        preferences.edit().putString(RalsaVia.ENDPOINT_KEY, backend.url).commit()
    }

    @After
    fun stop() = backend.close()

    /**
     * single() throws unless exactly one consumer exists, so every check also proves that no
     * duplicate registration happened.
     */
    private fun consumer() = backend.consumers.values.single()

    private fun register(token: String = "token-1") {
        // SupervisorJob keeps one failing child coroutine from cancelling the SDK's other work in
        // this scope.
        RalsaVia.configure(app, CoroutineScope(SupervisorJob() + Dispatchers.IO)) { logLevel = LogLevel.NONE }
        RalsaVia.onNewToken(token)
        // Waits up to 10 seconds of real time. It needs exactly one consumer, the platform tag
        // that the SDK adds itself, and an empty local tag queue.
        idleUntil(10) { backend.consumers.size == 1 && consumer().tags.containsKey("platform") && local.tagsToBeSent.isEmpty() }
    }

    @Test
    fun tokenRegistersThenTagsOptOutPermissionAndReportsReachTheBackend() = runBlocking {
        register()
        assertEquals("token-1", consumer().token)
        assertEquals("android", consumer().tags["platform"])

        RalsaVia.addTags(listOf(EZTag("msisdn", "4917012345"), EZTag("plan", "L")))
        // The msisdn value must arrive as its toSecureHash form, not as the plain number, while
        // plan arrives as given.
        assertEquals("4917012345".toSecureHash(""), consumer().tags["msisdn"])
        assertEquals("L", consumer().tags["plan"])
        RalsaVia.removeTags(listOf("plan"))
        assertFalse(consumer().tags.containsKey("plan"))

        // The server's state is asserted right after each call with no waiting, so these calls
        // return only after the server has answered.
        assertTrue(RalsaVia.optOut(true).isSuccess)
        assertTrue(consumer().optOut)
        RalsaVia.optOut(false)
        assertFalse(consumer().optOut)
        RalsaVia.permission(true)
        assertEquals(true, consumer().permission)
        RalsaVia.sendReport(Report(ReportType.DELIVERED, "batch-1"))
        // Reports go out asynchronously, hence polling. The server records each report as a pair
        // whose second part is the batch id.
        idleUntil(10) { consumer().reports == listOf("0" to "batch-1") }
    }

    @Test
    fun plainSensitiveTagIsRefusedThenSentHashed() = runBlocking {
        // No key is sensitive during registration. msisdn becomes sensitive only afterwards, so
        // the first addTags below is refused.
        backend.sensitiveKeys = emptySet()
        register()
        backend.sensitiveKeys = setOf("msisdn")

        RalsaVia.addTags(listOf(EZTag("msisdn", "4917012345")))
        assertNull(consumer().tags["msisdn"])
        // An empty addTags sends the still-queued refused tag again, and this time the server
        // accepts it in hashed form.
        RalsaVia.addTags(emptyList())
        assertEquals("4917012345".toSecureHash(""), consumer().tags["msisdn"])
    }

    @Test
    fun unknownConsumerIsRefusedAndTheOptOutStaysPending() = runBlocking {
        register()
        // The server forgets every consumer, so the SDK's stored consumer id is unknown to it.
        backend.consumers.clear()

        val result = RalsaVia.optOut(true)

        assertEquals(4040, (result.exceptionOrNull() as HttpException).error.code)
        // The refusal leaves the local opt-out in PENDING state instead of marking it sent.
        assertEquals(OptOutState.PENDING, local.optOut?.state)
    }

    @Test
    fun aSuccessAfterFailuresStartsTheBackoffOver() = runBlocking {
        register()
        // A copy is taken so that the same consumers can be restored after the failing calls.
        val consumers = backend.consumers.toMap()
        backend.consumers.clear()
        repeat(3) { RalsaVia.permission(true) }
        // Three failures in a row have grown syncTimeout to at least 480000.
        assertTrue(syncTimeout >= 480000L)
        backend.consumers.putAll(consumers)
        assertTrue(RalsaVia.permission(true).isSuccess)
        backend.consumers.clear()

        RalsaVia.permission(false)

        // One success followed by one failure leaves syncTimeout at 120000, the first step, rather
        // than continuing the earlier growth.
        assertEquals(120000L, syncTimeout)
    }

    @Test
    fun brokenTokenIsSentAgain() = runBlocking {
        register()
        consumer().tokenBroken = true
        // The server now holds no token and flags it as broken. Any following sync call makes the
        // SDK send the token again.
        consumer().token = null

        RalsaVia.permission(false)

        idleUntil(10) { consumer().token == "token-1" }
        assertFalse(consumer().tokenBroken)
    }

    @Test
    fun storageOfVersionOneMigratesOnceOnTheNextStart() = runBlocking {
        // The consumer id that will be migrated already exists on the server.
        backend.consumers["c-1"] = PushBackend.Consumer("c-1", "token-1", "")
        val reportsV1 = """[{"type":"OPENED","batchId":"b-1"}]"""
        // These keys and value formats are the version-one layout, written straight into the
        // preferences file.
        preferences.edit().putString("consumer_id_key", "c-1").putString("consumer_push_token_key", "token-1")
            .putString("push_tags_key", """[{"key":"plan","value":"L"}]""")
            .putString("opt_out", """{"enabled":"false","state":"SENT"}""")
            .putString("permission_key", "\"GRANTED\"")
            .putString("reports_key", reportsV1).commit()

        RalsaVia.configure(app, CoroutineScope(SupervisorJob() + Dispatchers.IO)) { logLevel = LogLevel.NONE }
        // No onNewToken call is made: configure alone runs the migration and the sync that follows
        // it.
        idleUntil(10) { local.getCurrentMigrationVersion() == 2 && consumer().tags.containsKey("platform") }
        assertEquals("L", local.tags.single { it.key == "plan" }.value)
        assertEquals(false, local.optOut?.enabled)
        assertEquals(true, local.getPermission()?.granted)
        // The migrated report may already have been sent or may still be pending. The union of
        // both places must be exactly that one report.
        assertEquals(setOf(Report(ReportType.OPENED, "b-1")), local.getPendingReports() + backend.consumers["c-1"]!!.reports.map { Report(ReportType.OPENED, it.second) })

        preferences.edit().putString("permission_key", "\"DENIED\"").commit()
        RalsaVia.onNewToken("token-1")
        Thread.sleep(300)
        // The key written in the old format stays untouched after the next start, which shows that
        // the migration does not run again.
        assertEquals("\"DENIED\"", preferences.getString("permission_key", null))
    }

    @Test
    fun unregisterDeletesTheConsumerAndWipesLocalStorage() = runBlocking {
        register()
        // Builds the service directly over the same preferences and the same server URL that the
        // SDK uses.
        val service = PushService(SDKConnector(KMMPreference(app), LogLevel.NONE, "", false, RalsaVia.SDK_VERSION, backend.url))

        assertTrue(service.unregister().isSuccess)
        assertTrue(backend.consumers.isEmpty())
        // Unregistering empties the whole preference file, not only the SDK's own keys.
        assertTrue(preferences.all.isEmpty())
    }
}
