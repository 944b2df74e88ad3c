/*
 * Test helpers that drive the whole app under Robolectric. The top-level functions advance the
 * main looper in 200 ms steps of simulated time and sleep briefly in real time, so replies from
 * background network threads can arrive. AppRun owns one CarrierBackend server, started on
 * construction, and the MainActivity controller created by launch. The user-level steps build on
 * each other (login, toBiometricOptIn, toPortal or enableBiometric) and wait on the
 * navController's current destination. The widget, web view and intent helpers send what the
 * system, the launcher or the web engine would send, and close destroys the activity before
 * stopping the server.
 */
package de.jalvenex.android

import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import app.push.PushMessagingService
import app.push.SecuredPreferences
import de.jalvenex.android.ui.MainActivity
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.util.ReflectionHelpers
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.backend.CarrierBackend

/** The stand-ins' data files (stubs/). */
val stubsDir = File(System.getProperty("stubs.dir", "stubs"))

/** The app's messaging service as FCM starts it, to hand it a token or a message. */
fun messaging(): PushMessagingService = Robolectric.buildService(PushMessagingService::class.java).create().get()

/** This phone has a fingerprint enrolled. */
fun fingerprintEnrolled() = Shadow.extract<ShadowBiometricManager>(
    RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)

/** Lets the main thread run for [seconds] of simulated time. */
fun idle(seconds: Long) = repeat((seconds * 5).toInt()) {
    // Each of the seconds × 5 rounds advances 200 ms of simulated time. For example, idle(1) makes
    // 5 rounds: one simulated second and about 100 ms of sleep.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    Thread.sleep(20)
}

/** Lets the main thread run, in steps of simulated time, until [condition] holds; [seconds] of real time at most. */
fun idleUntil(seconds: Long = 15, condition: () -> Boolean) {
    // waited counts only the 20 ms sleeps, so the limit bounds total sleep time, not wall-clock
    // time. With seconds = 10, there are at most 500 rounds, which is 100 s of simulated time.
    var waited = 0L
    // The condition is checked before each round, so a condition that already holds returns
    // without advancing time.
    while (!condition()) {
        // When the limit is reached, this throws IllegalStateException with "condition not
        // reached".
        check(waited < seconds * 1000) { "condition not reached" }
        waited += 20
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        Thread.sleep(20)
    }
}

/** One run of the app from its start against the carrier stand-in: the host's part, as a phone's. */
class AppRun : AutoCloseable {
    /**
     * The server starts as soon as the object is built, so even a run that never launches must be
     * closed.
     */
    val backend = CarrierBackend(File(stubsDir, "data/accounts.json")).also { it.start() }
    /**
     * Stays null until launch, so activity throws before then.
     */
    private var controller: ActivityController<MainActivity>? = null
    /** The last widget id the system gave out: each placed widget gets a new one. */
    private var widgetIds = 0
    val activity: MainActivity get() = controller!!.get()

    /** The app's own settings point it at the stand-in before the launcher starts. */
    fun launch() = apply {
        SecuredPreferences.setOauthUrl(backend.apiUrl)
        // The trailing slash is removed so the stored base URL never ends in one.
        SecuredPreferences.setBaseUrl(backend.url.removeSuffix("/"))
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** Launches the app and logs in on its login screen, as a user types. */
    fun login(phoneNumber: String, password: String) = apply {
        launch()
        // Waits for the splash screen to pass and the login screen to appear before typing.
        idleUntil { destination == R.id.login }
        val view = activity.window.decorView
        view.findViewById<EditText>(R.id.phone_number)!!.setText(phoneNumber)
        view.findViewById<EditText>(R.id.password)!!.setText(password)
        view.findViewById<View>(R.id.login_button)!!.performClick()
    }

    /**
     * Places a home-screen widget as a launcher does: the system binds a new id to [receiver] and
     * sends it ENABLED (for the first of its kind) and UPDATE.
     */
    fun addWidget(receiver: Class<*>): Int {
        val app = RuntimeEnvironment.getApplication()
        val manager = AppWidgetManager.getInstance(app)
        val provider = ComponentName(app, receiver)
        // Binding must be allowed, otherwise bindAppWidgetIdIfAllowed below would not bind the id.
        shadowOf(manager).setAllowedToBindAppWidgets(true)
        // The provider is registered only on the first add for this receiver, and later adds reuse
        // it.
        if (manager.installedProviders.none { it.provider == provider }) {
            shadowOf(manager).addInstalledProvider(AppWidgetProviderInfo().apply {
                this.provider = provider; initialLayout = R.layout.glance_default_loading_layout; minWidth = 180; minHeight = 110
            })
        }
        // Read before binding: true only when this provider has no bound id yet, which is when
        // ENABLED must go out.
        val enabled = manager.getAppWidgetIds(provider).isEmpty()
        // Pre-increment gives ids 1, 2, 3… within a run, never reused even after removals.
        val host = AppWidgetHost(app, 1).also { shadowOf(it).setAppWidgetIdToAllocate(++widgetIds) }
        val id = host.allocateAppWidgetId().also { manager.bindAppWidgetIdIfAllowed(it, provider) }
        // ENABLED is sent before UPDATE, and UPDATE carries only the new id.
        if (enabled) app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider))
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        return id
    }

    /** Removes a widget as a launcher does: the system unbinds it and sends DELETED, and DISABLED after the last. */
    fun removeWidget(id: Int) {
        val app = RuntimeEnvironment.getApplication()
        val manager = AppWidgetManager.getInstance(app)
        // The provider is read before the id is removed from the table below.
        val provider = manager.getAppWidgetInfo(id).provider
        // Robolectric's widget service keeps bound ids until they leave its table.
        ReflectionHelpers.getField<MutableMap<Int, Any>>(shadowOf(manager), "widgetInfos").remove(id)
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        // DISABLED goes out only when this provider has no ids left after the removal.
        if (manager.getAppWidgetIds(provider).isEmpty()) app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider))
    }

    /** The texts that a widget's rendered views show. */
    fun widgetTexts(id: Int): List<String> {
        // Recurses in child order: a TextView adds its text and a ViewGroup adds its children's
        // texts, while other views add nothing.
        fun texts(view: View): List<String> = listOfNotNull((view as? TextView)?.text?.toString()) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { texts(group.getChildAt(it)) } } ?: emptyList())
        // Returns an empty list when no view has been rendered for the id.
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id)?.let(::texts).orEmpty()
    }

    /** Logs in and skips the biometric opt-in, as a user does, into the portal; [before] runs on the opt-in screen. */
    fun toPortal(before: () -> Unit = {}) = apply {
        toBiometricOptIn()
        before()
        // The subtitle tap on the opt-in screen is the skip, made after before has run there.
        activity.findViewById<View>(R.id.subtitle_text)!!.performClick()
        idleUntil { destination == R.id.WebViewFragment }
    }

    /** Logs in a stored account, as a user does, up to the biometric opt-in that follows. */
    fun toBiometricOptIn() = apply {
        login("4917012345678", "sommer2026")
        idleUntil { destination == R.id.biometricAuthFragment }
    }

    /** On the opt-in, taps enable: the system's biometric prompt shows. */
    fun enableBiometric() = apply {
        toBiometricOptIn()
        activity.findViewById<View>(R.id.submit_button)!!.performClick()
        // One simulated second lets the system prompt appear.
        idle(1)
    }

    /** The user's finger on the sensor while the system's biometric prompt shows: recognised, or the prompt cancelled. */
    fun finger(recognised: Boolean) = if (recognised) ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        else ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancelled")

    /** The portal's web view; the web engine that renders it is the device's. */
    val webView: WebView get() = activity.findViewById(R.id.web_view)!!

    /** The web engine has loaded the last requested URL: it reports the page started and finished. */
    fun pageLoads() {
        // The shadow only records loadUrl, so the app's WebViewClient callbacks are called by
        // hand: first started, then finished.
        val url = shadowOf(webView).lastLoadedUrl
        shadowOf(webView).webViewClient.onPageStarted(webView, url, null)
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
    }

    /**
     * A minimal main-frame GET request without redirect, gesture or headers, as used by
     * followsLink and pageFails.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** The user taps a link to [url] on the page: the web engine asks whether the app takes over that navigation. */
    fun followsLink(url: String) = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request(url))

    /** The web engine could not load [url] in the main frame (no connection). */
    fun pageFails(url: String) {
        val request = request(url)
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_CONNECT
            override fun getDescription() = "net::ERR_CONNECTION_REFUSED"
        }
        // onPageStarted comes before the error, so the client sees the same order as a real load
        // that fails.
        shadowOf(webView).webViewClient.onPageStarted(webView, url, null)
        shadowOf(webView).webViewClient.onReceivedError(webView, request, error)
    }

    /** An intent for the running launcher activity, as a notification click or a link delivers it. */
    fun newIntent(intent: Intent) { controller!!.newIntent(intent) }

    val navHost get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_container) as NavHostFragment

    val navController get() = navHost.navController

    /**
     * Null when the navigation graph has no current destination.
     */
    val destination: Int? get() = navController.currentDestination?.id

    override fun close() {
        // The safe calls skip the activity teardown for a run that was never launched; the server
        // is closed either way.
        controller?.pause()?.stop()?.destroy()
        backend.close()
    }
}
