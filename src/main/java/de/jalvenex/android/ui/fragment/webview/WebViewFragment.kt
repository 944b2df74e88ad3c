/*
 * Hosts the app's web pages in a WebView and drives them from native code. onCreateView inflates
 * the binding and builds a SimonWebViewClient whose callbacks send page-finished, load-error and
 * progress events back into this fragment; it then registers two JavaScript bridges and starts a
 * Remote Config fetch. onViewCreated picks the start URL from the navigation target and tags it
 * with a c_id query taken from the navigation source. Load errors and the NetworkState retry path
 * lead back to loadUrl or to a re-login through viewModel.login. logout wipes web data, tokens and
 * possibly credentials before navigating to the login destination. Every view is reached through
 * the nullable binding, so view access only works between onCreateView and onDestroyView.
 */
package de.jalvenex.android.ui.fragment.webview

import biometric.BiometricManager
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebStorage
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.annotation.Keep
import androidx.fragment.app.commit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs
import app.ui.fragment.BaseFragment
import binding.WebHomeBinding
import cloud.ralsavia.android.ensurePostPermission
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import config.BaseUrlProvider
import de.jalvenex.android.R
import de.jalvenex.android.data.AuthResponse
import de.jalvenex.android.exception.WebViewException
import de.jalvenex.android.ui.MainActivity
import de.jalvenex.android.widget.AppWidget
import de.jalvenex.android.workmanager.AppWidgetUpdater
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.auth.AuthStatus
import app.auth.NetworkState
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import retrofit2.HttpException
import app.push.AppConfig
import util.AppJsInterface
import app.push.DialogFactory
import app.push.RalsaViaJsBridge
import app.push.RalsaViaUnleashWrapper
import util.InteractionTracker
import util.PushAttributes
import app.push.SecuredPreferences
import util.SessionManager
import app.push.ViewState
import app.push.WebViewErrorReporter
import app.push.appendQueryParam
import app.push.menuItems
import util.applyStatusBarOnDestination
import app.webview.SimonWebViewClient
import androidx.glance.appwidget.GlanceAppWidgetManager
import logging.Logger
import app.webview.WebViewFragmentViewModel
import java.net.ConnectException
import java.net.UnknownHostException

/**
 * The fragment is its own bottom navigation listener, which is why setupBottomNavigation can pass
 * this to setOnItemSelectedListener.
 */
class WebViewFragment : BaseFragment<WebViewFragmentViewModel>(), BottomNavigationView.OnNavigationItemSelectedListener {

    // Data
    private val biometricManager by lazy { BiometricManager.Builder(requireContext()).build() }
    /**
     * Raised once per re-login attempt in prepareRelogin and shown in showDebugToast; nothing in
     * this class resets it.
     */
    var retryCount = 0
    /**
     * navigationTarget chooses the start URL, the action bar and the bottom navigation.
     * navigationSource chooses the c_id query and part of the back handling.
     */
    private val navArgs: WebViewFragmentArgs by navArgs()
    /**
     * Assigned in onCreateView. onNavigationItemSelected and getCurrentUrl read it, so they must
     * not run before the view exists.
     */
    lateinit var webViewClient: SimonWebViewClient
    /**
     * Nullable so that onDestroyView can release the view tree while the fragment instance itself
     * stays alive.
     */
    private var binding: WebHomeBinding? = null
    /**
     * Assigned by loadRemoteConfigThen. initRemoteConfig checks isInitialized before using it,
     * because reading an unset lateinit throws.
     */
    lateinit var remoteConfig: FirebaseRemoteConfig

    // Views
    val actionBarLayout get() = getBinding().headerLayout
    private val backButton get() = getBinding().firstButton
    private val forwardButton get() = getBinding().secondButton
    private val helpButton get() = getBinding().thirdButton
    private val closeImage get() = getBinding().closeImage
    private val menuImage get() = getBinding().menuImage
    private val footerLayout get() = getBinding().footerLayout
    /**
     * Created through Koin's viewModel delegate and exposed to BaseFragment through the viewModel
     * override near the end of the class.
     */
    private val webViewViewModel by viewModel<WebViewFragmentViewModel>()

    /**
     * Injected through Koin and shared by the RalsaVia JavaScript bridge, the push-permission
     * dialog and logout.
     */
    val ralsaViaWrapper by inject<RalsaViaUnleashWrapper>()

    /**
     * Receives the result of the document picker that downloadBlob starts with request code 100.
     * The chosen Uri is passed to viewModel.writeBlobToUri. A result with null data, or with no
     * Uri inside it, is dropped.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 100 && data != null) {
            data.data?.let { uri -> viewModel.writeBlobToUri(uri, isAdded, activity) }
        }
    }

    private val bottomNavigation get() = getBinding().bottomNavigation
    private val progressBar get() = getBinding().loadingBar
    val webView get() = getBinding().webView

    /**
     * Throws while no view exists: before onCreateView and after onDestroyView sets binding to
     * null. The view fields read the current binding through this, so none of them may be touched
     * outside that window.
     */
    private fun getBinding(): WebHomeBinding = binding!!

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Must come before the WebView client is built, because its bottomNavigation and
        // progressBar arguments are views read from the binding.
        binding = WebHomeBinding.inflate(inflater, container, false)
        val root = getBinding().root
        // The callbacks route page-finished to onPageFinished and load errors to
        // handleReceivedError. The third calls initRemoteConfig. The fourth toggles the loading
        // bar between VISIBLE and GONE, and the last clears the pending navigation.
        webViewClient = SimonWebViewClient(
            this,
            uiModel,
            bottomNavigation,
            { view, url -> onPageFinished(view, url) },
            { _, request, error -> handleReceivedError(request, error) },
            { initRemoteConfig() },
            { visible -> progressBar.visibility = if (visible) View.VISIBLE else View.GONE },
            { _, _, _ -> uiModel.clearPendingNavigation() }
        )
        configureNavigationBar()
        setupWebView()
        // Started with no callback. Its only effect here is to assign remoteConfig early, so that
        // a later initRemoteConfig call can go straight to checkForceUpdate.
        loadRemoteConfigThen()

        // The block re-runs every time the lifecycle reaches STARTED again, so the page learns the
        // current token state after returning from the background.
        viewLifecycleOwner.lifecycleScope.launch {
            this@WebViewFragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
                updateProtectedFlag()
            }
        }
        return root
    }

    /**
     * ConnectionError and PageError reload the URL they carry, and SessionExpired starts a
     * re-login. Every other state is ignored.
     */
    override fun onRetry(retry: NetworkState) {
        when (retry) {
            is NetworkState.ConnectionError -> loadUrl(retry.urlText)
            is NetworkState.PageError -> loadUrl(retry.urlText)
            is NetworkState.SessionExpired -> prepareRelogin()
            else -> Unit
        }
    }

    /**
     * Runs the force-update check at once when remoteConfig is already set. Otherwise it runs the
     * check only after a successful fetch; if the fetch fails, no check happens.
     */
    private fun initRemoteConfig() {
        if (!::remoteConfig.isInitialized) {
            loadRemoteConfigThen { checkForceUpdate() }
        } else {
            checkForceUpdate()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only these five targets get a white, light status bar. LOGIN keeps the destination's
        // default.
        if (navArgs.navigationTarget == NavigationTarget.ORDER ||
            navArgs.navigationTarget == NavigationTarget.SIM_ACTIVATION ||
            navArgs.navigationTarget == NavigationTarget.HELP_AND_SUPPORT ||
            navArgs.navigationTarget == NavigationTarget.REGISTER ||
            navArgs.navigationTarget == NavigationTarget.FORGOT_PASSWORD
        ) {
            applyStatusBarOnDestination(
                destinationId = R.id.WebViewFragment,
                statusBarColor = resources.getColor(R.color.colorSystemBarWhite, null),
                isLightStatus = true
            )
        }
        // Done after the status bar is set and before the navigation views are hidden, so that the
        // first page load starts as early as possible.
        handleNavigationTarget()
        if (isAdded && activity != null) {
            if (requireActivity() is MainActivity) (requireActivity() as MainActivity).askForReview()
        }
        hideNavigationViews()
        // The deeplink observer runs in the view's lifecycle scope and so ends with the view.
        // SyncStateCoroutine is started directly with the fragment.
        viewLifecycleOwner.lifecycleScope.launch { DeeplinkObserverCoroutine(this@WebViewFragment).run() }
        SyncStateCoroutine(this).run()
        // correctMsisdn runs only while SecuredPreferences reports that no correction has been
        // done yet.
        if (!SecuredPreferences.isMsisdnCorrection()) viewModel.correctMsisdn()

        viewLifecycleOwner.lifecycleScope.launch {
            // The session script is injected again on every resume, not only once per view.
            this@WebViewFragment.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                injectSessionScript()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        webView.setOnProgressChangedListener { progressBar.progress = it }
        webView.setWebViewClient(webViewClient)
        // Page scripts reach these objects as window.App and window.RalsaVia.
        webView.addJavascriptInterface(AppJsInterface(this, viewModel, webView.context), "App")
        webView.addJavascriptInterface(RalsaViaJsBridge(ralsaViaWrapper), "RalsaVia")
    }

    /**
     * All items start disabled, and nothing in this class enables them. A null itemIconTintList
     * makes the menu show each icon in its own colours instead of a tint.
     */
    private fun setupBottomNavigation() {
        bottomNavigation.visibility = View.VISIBLE
        bottomNavigation.menu.menuItems().forEach { it.isEnabled = false }
        bottomNavigation.itemIconTintList = null
        bottomNavigation.setOnItemSelectedListener(this)
    }

    /**
     * Replaces remoteConfig with the Firebase singleton. With a 3600-second minimum fetch
     * interval, repeated fetches within an hour are served from the cache. onFetched runs only on
     * success; a failed fetch is dropped silently.
     */
    private fun loadRemoteConfigThen(onFetched: (() -> Unit)? = null) {
        remoteConfig = Firebase.remoteConfig

        val settings = remoteConfigSettings { minimumFetchIntervalInSeconds = 3600L }
        remoteConfig.setConfigSettingsAsync(settings)
        remoteConfig.fetchAndActivate().addOnCompleteListener {
            if (it.isSuccessful) onFetched?.invoke()
        }
    }

    /**
     * getLong reads the values already activated; the fetch started on the line before completes
     * later and only affects later calls. With a remote value of 1015011, 1015011 is greater than
     * 1015010, so logout("forceUpdate") runs. When the key is absent, getLong returns 0 and no
     * update is forced.
     */
    private fun checkForceUpdate() {
        remoteConfig.fetchAndActivate()
        val latestVersion = remoteConfig.getLong("minimumAndroidVersion")
        // Version code of this build
        val currentVersion = 1015010L
        if (currentVersion < latestVersion) {
            logout("forceUpdate")
        }
    }

    /**
     * The five action-bar targets start with back and forward disabled; onPageFinished enables
     * them from the WebView's history. Only the LOGIN target gets the bottom navigation.
     */
    private fun configureNavigationBar() {
        val showActions =
            navArgs.navigationTarget in listOf(
                NavigationTarget.ORDER,
                NavigationTarget.SIM_ACTIVATION,
                NavigationTarget.HELP_AND_SUPPORT,
                NavigationTarget.REGISTER,
                NavigationTarget.FORGOT_PASSWORD
            )

        if (showActions) {
            forwardButton.isEnabled = false
            backButton.isEnabled = false
            backButton.setOnClickListener(::onBackClick)
            forwardButton.setOnClickListener(::onForwardClick)
            helpButton.setOnClickListener(::onHelpClick)
            actionBarLayout.visibility = View.VISIBLE
        } else {
            actionBarLayout.visibility = View.GONE
        }


        if (navArgs.navigationTarget == NavigationTarget.LOGIN) {
            setupBottomNavigation()
        }
    }

    /**
     * Logs in again with the stored number and password. The LiveData is observed with
     * viewLifecycleOwner, so results stop arriving once the view is destroyed.
     */
    private fun observeAuthStatus() {
        val phoneNumber = formatPhoneNumber(SecuredPreferences.getMsisdn())
        val password = SecuredPreferences.getPassword()

        viewModel.login(
            phoneNumber,
            password
        ).observe(viewLifecycleOwner) { onLoginResult(it) }
    }

    /**
     * Prefixes 49 and then strips spaces, so "151 234 5678" becomes "491512345678". An empty
     * stored number yields just "49".
     */
    private fun formatPhoneNumber(number: String): String {
        return ("49" + number).replace(" ", "")
    }

    /**
     * LOGIN marks the user as logged in, but it loads the login URL only when no pending
     * navigation is waiting. SIM_ACTIVATION and HELP_AND_SUPPORT also show the action bar again
     * after loading.
     */
    private fun handleNavigationTarget() {
        when (navArgs.navigationTarget) {
            NavigationTarget.LOGIN -> {
                FirebaseCrashlytics.getInstance().log("NavigationTarget.LOGIN")
                SecuredPreferences.setLoggedIn(true)

                // When a pending navigation exists, this method loads nothing; the page is left to
                // whatever handles that pending navigation.
                if (uiModel.state.value.pendingNavigation == null) {
                    loadUrl(AppConfig.getLoginUrl() + getNavigationQuery())
                } else {
                    return
                }
            }

            NavigationTarget.REGISTER -> {
                FirebaseCrashlytics.getInstance().log("NavigationTarget.REGISTER")
                loadUrl(AppConfig.getRegisterUrl() + getNavigationQuery())
            }

            NavigationTarget.ORDER -> {
                FirebaseCrashlytics.getInstance().log("NavigationTarget.ORDER")
                loadUrl(AppConfig.getOrderUrl() + getNavigationQuery())
            }

            NavigationTarget.FORGOT_PASSWORD -> {
                FirebaseCrashlytics.getInstance().log("NavigationTarget.FORGOT_PASSWORD")
                loadUrl(AppConfig.getForgotPasswordUrl() + getNavigationQuery())
            }

            NavigationTarget.SIM_ACTIVATION -> {
                FirebaseCrashlytics.getInstance().log("NavigationTarget.SIM_ACTIVATION")
                loadUrl(AppConfig.getSimActivationUrl() + getNavigationQuery())
                actionBarLayout.visibility = View.VISIBLE
            }

            NavigationTarget.HELP_AND_SUPPORT -> {
                FirebaseCrashlytics.getInstance().log("NavigationTarget.HELP_AND_SUPPORT")
                loadUrl(AppConfig.getSupportUrl() + getNavigationQuery())
                actionBarLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * A stored instanceId is used once. It is reset and the pending navigation is cleared before
     * the id is added as the c_id parameter through appendQueryParam, so the next load goes out
     * without it.
     */
    fun loadUrl(urlText: String) {
        var url = Uri.parse(urlText)

        if (uiModel.state.value.instanceId != null) {
            val instanceId = uiModel.state.value.instanceId.toString()
            uiModel.resetInstanceId()
            uiModel.clearPendingNavigation()
            url = url.appendQueryParam("c_id", instanceId)
        }

        FirebaseCrashlytics.getInstance().log("requestUrl() $url")
        webView.loadUrl(url.toString())
    }

    /**
     * Returns a whole query string beginning with '?', so it is only appended to base URLs from
     * AppConfig. For example, SPLASH gives "?c_id=app_splashpage". Because the when is an
     * expression over an enum, adding a NavigationSource constant will not compile until it is
     * mapped here.
     */
    private fun getNavigationQuery(): String {
        return when (navArgs.navigationSource) {
            NavigationSource.LOGIN -> "?c_id=app_loginpage"
            NavigationSource.BIOAUTH -> "?c_id=app_bioauthpage"
            NavigationSource.MAIN -> "?c_id=app_landingpage"
            NavigationSource.SPLASH -> "?c_id=app_splashpage"
        }
    }

    /**
     * Launched in the view's lifecycle scope, so nothing happens if the view is already gone. When
     * the user is not marked as logged in, this logs out at once instead of retrying.
     */
    private fun prepareRelogin() {
        if (SecuredPreferences.isLoggedIn()) {
            viewLifecycleOwner.lifecycleScope.launch {
                retryCount++
                observeAuthStatus()
            }
        } else {
            logout("User was not logged in")
        }
    }

    /**
     * On success the value is cast to AuthResponse, and the cast throws if it is any other type.
     * The tokens are stored before the login URL is reloaded, so the new page load already has
     * them. Other states, such as loading, are ignored.
     */
    private fun onLoginResult(state: ViewState) {
        when (state) {
            is ViewState.SuccessState<*> -> {
                val response = state.value as AuthResponse
                SecuredPreferences.setAccessToken(response.accessToken.toString())
                SecuredPreferences.setRefreshToken(response.refreshToken.toString())
                loadUrl(AppConfig.getLoginUrl() + getNavigationQuery())
                refresh()
            }

            is ViewState.ErrorState -> {
                handleLoginError(state.exception)
            }

            else -> return
        }
    }

    /**
     * The error is logged three ways before branching. An HTTP 408 sets the error flag and
     * schedules a SessionExpired retry with code 408, while any other HTTP code is only logged.
     * Connection and unknown-host failures schedule a retry with no code. Every other exception
     * shows a login error dialog and logs out; there, activity as MainActivity throws if the
     * fragment is detached or hosted elsewhere.
     */
    private fun handleLoginError(e: Exception) {
        e.message?.let { FirebaseCrashlytics.getInstance().setCustomKey("loginError", it) }
        FirebaseCrashlytics.getInstance().recordException(e)
        FirebaseCrashlytics.getInstance().log("authError()")
        Logger.e(e)
        if (e is HttpException) {
            if (e.code() == 408) {
                SecuredPreferences.setErrorWebview(true)
                scheduleRetry(NetworkState.SessionExpired, e.code())
            }
        } else if (e !is UnknownHostException && e !is ConnectException) {
            refresh()
            val mainActivity = activity as MainActivity
            DialogFactory(mainActivity).createLoginErrorDialog().show()
            logout(e.toString())
        } else {
            SecuredPreferences.setErrorWebview(true)
            scheduleRetry(NetworkState.SessionExpired)
        }
    }

    /**
     * Each call launches another collector that re-runs updateProtectedFlag while the view
     * lifecycle is at least CREATED. Repeated calls therefore stack up until the view is
     * destroyed.
     */
    fun refreshToken(accessToken: String, refreshToken: String) {
        SecuredPreferences.setAccessToken(accessToken)
        SecuredPreferences.setRefreshToken(refreshToken)
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                updateProtectedFlag()
            }
        }
    }

    /**
     * The page is marked protected only when both tokens are non-empty; a single missing token
     * gives false. post queues the script on the WebView's thread behind any pending work.
     */
    private fun updateProtectedFlag() {
        val isProtected =
            SecuredPreferences.getAccessToken().isNotEmpty() && SecuredPreferences.getRefreshToken().isNotEmpty()

        val script = if (isProtected) {
            "window.WebView.isProtected = true;"
        } else {
            "window.WebView.isProtected = false;"
        }
        webView.post {
            webView.evaluateJavascript(script, null)
        }
    }

    /**
     * Does nothing once the fragment is detached, because activity is then null.
     */
    private fun scheduleBioAuthPrompt() {
        activity?.runOnUiThread { showBiometricPrompt() }
    }

    /**
     * Passes the fixed key "customkey" and the stored password to authenticate. The outcome goes
     * to BioAuthCallback, which holds this fragment.
     */
    private fun showBiometricPrompt() {
        val biometricManager = BiometricManager.Builder(requireContext()).build()
        biometricManager.authenticate(
            buildPromptInfo(),
            "customkey",
            SecuredPreferences.getPassword(),
            BioAuthCallback(this)
        )
    }

    private fun buildPromptInfo(): BiometricManager.PromptInfo {
        return BiometricManager.PromptInfo.Builder(this)
            .setTitle(getString(R.string.bio_auth_title))
            .setSubtitle(getString(R.string.bio_auth_description))
            .setNegativeButtonText(getString(R.string.bio_auth_cancel))
            .build()
    }

    /**
     * Needs both a stored phone number and a stored password, besides the result of
     * biometricManager.isAvailable().
     */
    fun isBioAuthAvailable(): Boolean = biometricManager.isAvailable() && hasCredentials()

    private fun hasCredentials(): Boolean =
        SecuredPreferences.getMsisdn().isNotEmpty() && SecuredPreferences.getPassword().isNotEmpty()

    /**
     * Whether biometric login counts as enabled depends only on the stored object's
     * isEncryptionActive flag.
     */
    private fun isBioAuthEnabled(): Boolean = SecuredPreferences.getBioAuthObject().isEncryptionActive

    /**
     * When biometric login is enabled, this resets the stored object, marks it as turned off by
     * the user and tells the page at once. When it is disabled, it only opens the prompt, and any
     * update to the page is left to BioAuthCallback.
     */
    fun toggleBioAuth() {
        if (isBioAuthEnabled()) {
            SecuredPreferences.resetBioAuthObject()
            SecuredPreferences.updateBioAuthObject { it.copy(deactivateFromUser = true) }
            webView.post { webView.evaluateJavascript("window.WebView.setBioAuthStatus(false);", null) }
        } else {
            scheduleBioAuthPrompt()
        }
    }

    /**
     * Called only for main-frame errors. It stores the failing URL only when that URL contains the
     * base URL, so errors on other hosts leave the stored URL unchanged.
     */
    private fun logLoginRequest(request: WebResourceRequest) {
        val url = request.url.toString()
        if (url.contains(BaseUrlProvider.getBaseUrl())) {
            SecuredPreferences.setUrl(request.url.toString())
        }
    }

    /**
     * The WebView is destroyed while the binding can still reach it. After binding becomes null,
     * any view getter throws.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        webView.destroy()
        binding = null
    }

    /**
     * Runs for every finished page. It saves a timestamp, then records a non-fatal exception when
     * SessionManager has no session, together with whether each token is present. The back and
     * forward buttons are then synced to the WebView's history; the try block keeps a failure
     * there from escaping the client callback.
     */
    fun onPageFinished(view: SimonWebView, url: String) {
        viewModel.saveTimestamp()
        refresh()
        FirebaseCrashlytics.getInstance().log("State " + viewLifecycleOwner.lifecycle.currentState)
        FirebaseCrashlytics.getInstance().log("onPageFinished $url")
        if (!SessionManager.hasSession()) {
            FirebaseCrashlytics.getInstance()
                .log("accessToken " + SecuredPreferences.getAccessToken().isNotEmpty())
            FirebaseCrashlytics.getInstance()
                .log("refreshToken " + SecuredPreferences.getRefreshToken().isNotEmpty())
            FirebaseCrashlytics.getInstance().recordException(WebViewException("Session is Empty"))
        }
        try {
            backButton.isEnabled = view.canGoBack()
            forwardButton.isEnabled = view.canGoForward()
        } catch (e: Exception) {
            Logger.e(e)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Main-frame failures lead to a retry; subresource failures are only recorded.
     */
    fun handleReceivedError(request: WebResourceRequest, e: WebResourceError) {
        if (request.isForMainFrame) {
            handleMainFrameError(request, e)
        } else {
            handleSubFrameError(request, e)
        }
    }

    /**
     * Records the error, then schedules a ConnectionError retry that carries the failed URL, so
     * onRetry can reload that same page.
     */
    private fun handleMainFrameError(request: WebResourceRequest, e: WebResourceError) {
        logLoginRequest(request)

        // ERROR_CONNECT or ERROR_PROXY_AUTHENTICATION gives code 5 with the combined name. Any
        // other error code, such as a timeout, gives code 1 with an empty name.
        val isConnectionError = e.errorCode == WebViewClient.ERROR_CONNECT ||
                e.errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION

        val httpErrorCode = if (isConnectionError) 5 else 1

        val httpErrorName = if (isConnectionError)
            "ERROR_CONNECT, ERROR_PROXYAUTH"
        else
            ""

        FirebaseCrashlytics.getInstance().setCustomKey("webviewError", e.errorCode)
        FirebaseCrashlytics.getInstance().setCustomKey("webviewErrorDescription", e.description.toString())

        Logger.d(
            "WebView error:  " +
                    "request : ${request.url}  " +
                    "Code:   ${e.errorCode}   " +
                    "Message:  + " +
                    e.description
        )

        WebViewErrorReporter.logWebViewError(
            error = e,
            request = request,
            httpErrorCode = httpErrorCode,
            fragment = this,
            httpErrorName = httpErrorName,
            method = WebViewConstants.ON_RECEIVED_ERROR
        )

        val url = request.url.toString()
        scheduleRetry(
            NetworkState.ConnectionError(url),
            httpErrorCode
        )

        SecuredPreferences.setErrorWebview(true)

        FirebaseCrashlytics.getInstance().log("showing errorFragment with error: ${e.errorCode} + ${e.description}")
    }

    /**
     * Failed subresources get code -1 and the message "Error skipped". No retry is scheduled and
     * the error flag is left as it is.
     */
    private fun handleSubFrameError(request: WebResourceRequest, error: WebResourceError) {
        WebViewErrorReporter.recordWebViewError(
            error = error,
            request = request,
            httpErrorCode = -1,
            fragment = this,
            errorMessage = "Error skipped",
            method = WebViewConstants.ON_RECEIVED_ERROR
        )
    }

    private fun onBackClick(view: View) {
        if (webView.canGoBack()) webView.goBack()
    }

    private fun onForwardClick(view: View) {
        if (webView.canGoForward()) webView.goForward()
    }

    /**
     * Records a user interaction, then moves to the login destination. This does nothing when the
     * fragment has no view.
     */
    private fun onHelpClick(view: View) {
        InteractionTracker.onUserInteraction()
        this.view?.let { Navigation.findNavController(it) }
            ?.navigate(WebViewFragmentDirections.actionWebViewFragmentToLoginFragment())
    }

    // Click handlers for the session and credential reset buttons
    private fun onDeleteSessionClick(view: View) {
        FirebaseCrashlytics.getInstance().log("deleteSession pressed")
        // The session id must be read before SessionManager.clear, which would otherwise drop it
        // before it is copied into the session cookie.
        val sessionId = SessionManager.getSessionId()
        SecuredPreferences.setSessionCookie(sessionId)
        SessionManager.clear()
        showDebugToast("buttonDeleteSession pressed")
    }

    private fun onDeletePasswordClick(view: View) {
        FirebaseCrashlytics.getInstance().log("buttonDeletePassword pressed")
        // Writes a fixed non-empty string and leaves the phone number alone, so hasCredentials
        // still returns true afterwards.
        SecuredPreferences.setPassword("xxxxx")
        showDebugToast("buttonDeletePassword pressed")
    }

    private fun onDeleteCredentialsClick(view: View) {
        FirebaseCrashlytics.getInstance().log("buttonDeleteCredentials pressed")
        // Emptying both values makes hasCredentials, and so isBioAuthAvailable, return false.
        SecuredPreferences.setPassword("")
        SecuredPreferences.setMsisdn("")
        showDebugToast("buttonDeleteCredentials pressed")
    }

    /**
     * Appends retryCount to the message; after two re-logins it reads, for example,
     * "buttonDeletePassword pressed 2". When the fragment is detached, no toast is shown.
     */
    private fun showDebugToast(message: String) {
        if (context != null) {
            context?.let { Toast.makeText(it, "$message $retryCount", Toast.LENGTH_LONG).show() }
        }
    }

    /**
     * The script is built by the view model when called, then run on the WebView's thread through
     * post.
     */
    private fun injectSessionScript() {
        val script = viewModel.buildAuthenticatedScript()
        webView.post { webView.evaluateJavascript(script, null) }
    }

    /**
     * Any other item closes the open More menu first. The four page items load their URL only once
     * the client reports a loaded page, yet they still return true, so the item shows as selected
     * either way. Unknown ids return false.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        InteractionTracker.onUserInteraction()
        if (isAdded && activity != null) {
            if (requireActivity() is MainActivity) (requireActivity() as MainActivity).askForReview()
        }
        if (item.itemId != R.id.action_more && isMoreMenuShown()) {
            hideMoreMenu()
        }
        when (item.itemId) {
            R.id.action_contract -> {
                FirebaseCrashlytics.getInstance().log("action_contract")
                if (webViewClient.isPageLoaded()) loadUrl(AppConfig.getContractUrl())
            }

            R.id.action_dashboard -> {
                FirebaseCrashlytics.getInstance().log("action_dashboard")
                if (webViewClient.isPageLoaded()) loadUrl(AppConfig.getDashboardUrl())
            }

            R.id.action_more -> showMoreMenu()

            R.id.action_profile -> {
                FirebaseCrashlytics.getInstance().log("action_profile")
                if (webViewClient.isPageLoaded()) loadUrl(AppConfig.getProfileUrl())
            }

            R.id.action_sim -> {
                FirebaseCrashlytics.getInstance().log("action_sim")
                if (webViewClient.isPageLoaded()) loadUrl(AppConfig.getSimUrl())
            }

            else -> return false
        }
        return true
    }

    /**
     * Returning true means the press was handled here. When the WebView has history, it checks the
     * previous entry first: if that entry matches the login-page string, a leave dialog is shown
     * instead of going back. Without history, a LOGIN source navigates to login only for REGISTER
     * or FORGOT_PASSWORD. For example, source LOGIN with target ORDER returns false, because the
     * ORDER branch is reached only for other sources.
     */
    override fun onBackPressed(): Boolean {
        FirebaseCrashlytics.getInstance().log("WebviewFragment - onBackPressed()")
        if (webView.canGoBack()) {
            val history = webView.copyBackForwardList()
            val previousUrl = history.getItemAtIndex(history.currentIndex - 1).url
            if (previousUrl.contains("provider.example/applogin")) {
                context?.let { DialogFactory(it).createLeavePageDialog().show() }
                return true
            }
            webView.goBack()
        } else if (navArgs.navigationSource == NavigationSource.LOGIN) {
            FirebaseCrashlytics.getInstance().log("NavigationSource.LOGIN")
            when (navArgs.navigationTarget) {
                NavigationTarget.REGISTER, NavigationTarget.FORGOT_PASSWORD -> {
                    view?.let { Navigation.findNavController(it) }
                        ?.navigate(WebViewFragmentDirections.actionWebViewFragmentToLoginFragment())
                }

                else -> return false
            }
        } else if (navArgs.navigationTarget == NavigationTarget.ORDER) {
            FirebaseCrashlytics.getInstance().log("NavigationSource.ORDER")
            view?.let { Navigation.findNavController(it) }
                ?.navigate(WebViewFragmentDirections.actionWebViewFragmentToLoginFragment())
        } else if (navArgs.navigationTarget == NavigationTarget.SIM_ACTIVATION) {
            FirebaseCrashlytics.getInstance().log("NavigationSource.SIM_ACTIVATION")
            view?.let { Navigation.findNavController(it) }
                ?.navigate(WebViewFragmentDirections.actionWebViewFragmentToLoginFragment())
        } else if (navArgs.navigationTarget == NavigationTarget.HELP_AND_SUPPORT) {
            FirebaseCrashlytics.getInstance().log("NavigationSource.HELP_AND_SUPPORT")
            view?.let { Navigation.findNavController(it) }
                ?.navigate(WebViewFragmentDirections.actionWebViewFragmentToLoginFragment())
        } else {
            return false
        }
        return true
    }

    /**
     * Posting moves the call onto the WebView's UI thread, which helps callers such as the
     * JavaScript bridges that run on another thread. The Boolean result is dropped.
     */
    fun triggerBackPressed() {
        webView.post { onBackPressed() }
    }

    /**
     * Does nothing while the client has no current URL. The checks run in the order support,
     * friends, option, the first match wins, and a URL matching none passes "". The simple class
     * name is used as the tag, and isMoreMenuShown and hideMoreMenu find the fragment by that same
     * tag.
     */
    private fun showMoreMenu() {
        FirebaseCrashlytics.getInstance().log("action_more")
        getCurrentUrl()?.let { url ->
            val action = when {
                url.contains(AppConfig.getSupportUrl()) -> "action_support"
                url.contains(AppConfig.getFriendsUrl()) -> "action_friends"
                url.contains(AppConfig.getOptionUrl()) -> "action_option"
                else -> ""
            }
            val moreFragment = MoreFragment.newInstance(action)
            childFragmentManager.beginTransaction()
                .replace(
                    R.id.fragment_container,
                    moreFragment,
                    MoreFragment::class.java.simpleName
                )
                .commit()
        }
    }

    /**
     * Returns false while detached, because childFragmentManager must not be touched then.
     */
    private fun isMoreMenuShown(): Boolean {
        if (isAdded && activity != null) {
            return childFragmentManager.fragments.any { it.tag == MoreFragment::class.java.simpleName }
        }
        return false
    }

    /**
     * runCatching swallows a failing commit, such as one made after the state is saved, so closing
     * the menu never crashes.
     */
    private fun hideMoreMenu() {
        val moreFragment = childFragmentManager.fragments.firstOrNull {
            it.tag == MoreFragment::class.java.simpleName
        }
        moreFragment?.let { fragment ->
            runCatching {
                childFragmentManager.commit { remove(fragment) }
            }
        }
    }

    /**
     * The menu is closed before any load. An unknown action, including "", only closes it.
     */
    fun onMoreMenuAction(action: String) {
        FirebaseCrashlytics.getInstance().log(action)
        hideMoreMenu()
        when (action) {
            "action_friends" -> loadUrl(AppConfig.getFriendsUrl())
            "action_option" -> loadUrl(AppConfig.getOptionUrl())
            "action_support" -> loadUrl(AppConfig.getSupportUrl())
        }
    }

    private fun getCurrentUrl(): String? = webViewClient.currentUrl

    /**
     * Hands the URL to whichever app handles ACTION_VIEW. startActivity throws when no such app is
     * installed.
     */
    fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun launchIntent(intent: Intent) {
        context?.startActivity(intent)
    }

    /**
     * viewModel.storePdf keeps the content and returns the file title. The picker's result comes
     * back to onActivityResult under the same request code 100, and writeBlobToUri writes the file
     * there.
     */
    fun downloadBlob(base64Blob: String, fileName: String) {
        val title = viewModel.storePdf(base64Blob, fileName)
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_TITLE, title)
        startActivityForResult(intent, 100)
    }

    /**
     * The stored flag is read back instead of using enable, so the dialog appears only when
     * SecuredPreferences reports maintenance mode.
     */
    private fun setMaintenanceModeAndPrompt(enable: Boolean) {
        SecuredPreferences.setMaintenanceMode(enable)
        if (SecuredPreferences.isMaintenanceMode()) {
            DialogFactory(requireContext()).createMaintenanceDialog().show()
        }
    }

    /**
     * Besides hiding the footer and both header images, this triggers the notification-permission
     * request.
     */
    private fun hideNavigationViews() {
        footerLayout.visibility = View.GONE
        menuImage.visibility = View.GONE
        closeImage.visibility = View.GONE
        requestPostPermission()
    }

    /**
     * From Android 13 on, ensurePostPermission handles the request. On older versions the in-app
     * dialog appears only while the stored state is Undefined; the answer is then stored as
     * Granted or Denied and also passed to setPushEnabled.
     */
    private fun requestPostPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ensurePostPermission()
        else if (SecuredPreferences.getPushPermission() == AuthStatus.Undefined)
            DialogFactory.showNotificationPermissionDialog(this) { available ->
                ralsaViaWrapper.setPushEnabled(available)
                SecuredPreferences.setPushPermissionState(if (available) AuthStatus.Granted else AuthStatus.Denied)
            }
    }

    /**
     * Cookies are removed and flushed, and web storage is cleared, right away. The history and
     * cache are cleared later on the WebView's thread through post, and clearCache(true) also
     * deletes the disk cache.
     */
    private fun clearWebData() {
        CookieManager.getInstance().removeSessionCookies(null)
        CookieManager.getInstance().flush()
        webView.post {
            webView.clearHistory()
            webView.clearCache(true)
        }
        WebStorage.getInstance().deleteAllData()
    }

    /**
     * The number and password survive only when biometric encryption is active, so biometric login
     * still works after logging out.
     */
    private fun clearCredentialsIfBioAuthDisabled() {
        if (!SecuredPreferences.getBioAuthObject().isEncryptionActive) {
            SecuredPreferences.setPassword("")
            SecuredPreferences.setMsisdn("")
        }
    }

    /**
     * The Glance id lookup suspends, so it runs in the view's lifecycle scope. The widget update
     * is queued only when at least one widget is placed.
     */
    private fun updateWidgets() {
        viewLifecycleOwner.lifecycleScope.launch {
            val glanceIds = GlanceAppWidgetManager(requireContext()).getGlanceIds(AppWidget::class.java)
            if (glanceIds.isNotEmpty()) {
                AppWidgetUpdater.enqueueWork(requireContext(), true)
            }
        }
    }

    /**
     * The clean-up steps always run; navigating away happens only when the current destination is
     * this fragment. Without a view, both sides of the check are null and compare equal, but
     * navigateToLogin then does nothing with a null controller. The reason string picks the flow:
     * forceUpdate, password reset or change, maintenance, or a plain move to login.
     */
    fun logout(reason: String) {
        SecuredPreferences.setLoggedIn(false)
        SecuredPreferences.setSessionActive(false)
        ralsaViaWrapper.setAttributes(PushAttributes.empty())
        FirebaseCrashlytics.getInstance().log("logout() with reason $reason")
        Logger.d("logout() with reason $reason")
        clearWebData()
        clearCredentialsIfBioAuthDisabled()
        SecuredPreferences.clearTokens()
        updateWidgets()
        InteractionTracker.onUserInteraction()
        val navController = view?.let { Navigation.findNavController(it) }
        // Only navigate away while this fragment is the current destination
        if (navController?.currentDestination == navController?.findDestination(R.id.WebViewFragment)) {
            when (reason) {
                "forceUpdate" -> {
                    // The dialog and the navigation both need an attached fragment. When detached,
                    // directions stays null and nothing happens.
                    val directions = if (isAdded && activity != null) {
                        DialogFactory(requireContext()).createForceUpdateDialog().show()
                        WebViewFragmentDirections.actionWebViewFragmentToLoginFragment()
                    } else {
                        null
                    }
                    if (directions != null) {
                        lifecycleScope.launch(Dispatchers.Main) {
                            navController?.navigate(directions)
                        }
                    }
                }

                "resetPassword", "changePassword" -> {
                    // A password reset or change also wipes the biometric object and the stored
                    // credentials. Navigation waits for the dialog's callback.
                    SecuredPreferences.resetBioAuthObject()
                    SecuredPreferences.setPassword("")
                    SecuredPreferences.setMsisdn("")
                    DialogFactory(requireContext()).createPasswordChangedDialog {
                        navigateToLogin(navController)
                    }.show()
                }

                "maintenance activated" -> {
                    // The maintenance flag is set and its dialog shown before navigating. The
                    // error-webview flag is cleared last.
                    lifecycleScope.launch(Dispatchers.Main) {
                        setMaintenanceModeAndPrompt(true)
                        navigateToLogin(navController)
                        viewModel.onMaintenanceActivated()
                        SecuredPreferences.setErrorWebview(false)
                    }
                }

                else -> navigateToLogin(navController)
            }
        }
    }

    /**
     * Navigation is launched in the fragment's lifecycle scope rather than the view's, so it can
     * still run after the view is gone. A null controller does nothing.
     */
    private fun navigateToLogin(navController: NavController?) {
        val directions = WebViewFragmentDirections.actionWebViewFragmentToLoginFragment()
        lifecycleScope.launch(Dispatchers.Main) {
            navController?.navigate(directions)
        }
    }

    override val viewModel: WebViewFragmentViewModel
        get() = webViewViewModel

    companion object {
        @Keep
        enum class NavigationSource {
            MAIN,
            LOGIN,
            BIOAUTH,
            SPLASH,
        }

        @Keep
        enum class NavigationTarget {
            ORDER,
            REGISTER,
            LOGIN,
            FORGOT_PASSWORD,
            SIM_ACTIVATION,
            HELP_AND_SUPPORT,
        }
    }
}
