package de.jalvenex.android.ui.fragment.webview

import Ia.p_2
import Ia.r_2
import N5.h_2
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
import util.AppDialogs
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
import util.appendQueryParam
import util.applyStatusBarOnDestination
import util.items
import web.AppWebViewClient
import app.webview.WebViewFragmentViewModel
import java.net.ConnectException
import java.net.UnknownHostException

class WebViewFragment : BaseFragment<WebViewFragmentViewModel>(), BottomNavigationView.OnNavigationItemSelectedListener {

    // Data
    private val biometricManager by lazy { h_2.b_2(requireContext()).a() }
    var retryCount = 0
    private val navArgs: WebViewFragmentArgs by navArgs()
    lateinit var webViewClient: AppWebViewClient
    private var binding: WebHomeBinding? = null
    lateinit var remoteConfig: p_2

    // Views
    val actionBarLayout by lazy { getBinding().actionBarLayout }
    private val backButton by lazy { getBinding().backButton }
    private val forwardButton by lazy { getBinding().forwardButton }
    private val helpButton by lazy { getBinding().helpButton }
    private val secondaryButton by lazy { getBinding().secondaryButton }
    private val primaryButton by lazy { getBinding().primaryButton }
    private val footerButton by lazy { getBinding().footerButton }
    private val fragmentWebViewRepositoryDummy by viewModel<WebViewFragmentViewModel>()

    private val ralsaViaWrapper by inject<RalsaViaUnleashWrapper>()

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 100 is the request code used by downloadBlob. data is null when the user cancels the
        // document picker, and then nothing is written.
        if (requestCode == 100 && data != null) {
            data.data?.let { uri -> getViewModel().writeBlobToUri(uri, isAdded, activity) }
        }
    }

    private val bottomNavigation by lazy { getBinding().bottomNavigation }
    private val progressBar by lazy { getBinding().progressBar }
    private val webView by lazy { getBinding().webView }

    /**
     * Throws while no view exists: before onCreateView and after onDestroyView sets binding to
     * null. The lazy view fields below call this on first access, so none of them may be touched
     * outside that window.
     */
    private fun getBinding(): WebHomeBinding = binding!!

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Must come before the WebView client is built, because its bottomNavigation and
        // progressBar arguments are lazy views that read the binding.
        binding = WebHomeBinding.inflate(inflater, container, false)
        val root = getBinding().root
        webViewClient = AppWebViewClient(
            this,
            getUiModel(),
            bottomNavigation,
            { view, url -> onPageFinished(view, url) },
            { _, request, error -> handleReceivedError(request, error) },
            { initRemoteConfig() },
            { visible -> progressBar.visibility = if (visible) View.VISIBLE else View.GONE },
            { _, _, _ -> getUiModel().clearPendingNavigation() }
        )
        configureNavigationBar()
        // Registers the client and JS interfaces before onViewCreated loads the first URL.
        // Interfaces added to a WebView only appear on the next page load.
        setupWebView()
        // Called without a callback so remoteConfig is assigned early. initRemoteConfig then
        // checks the version straight away.
        loadRemoteConfigThen()

        viewLifecycleOwner.lifecycleScope.launch {
            // Runs again each time the view returns to STARTED, so the page learns the current
            // token state after the app comes back to the foreground.
            this@WebViewFragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
                updateProtectedFlag()
            }
        }
        return root
    }

    override fun onRetry(retry: NetworkState) {
        when (retry) {
            is NetworkState.ConnectionError -> loadUrl(retry.urlText)
            is NetworkState.PageError -> loadUrl(retry.urlText)
            is NetworkState.SessionExpired -> prepareRelogin()
            else -> Unit
        }
    }

    private fun initRemoteConfig() {
        // remoteConfig is normally assigned in onCreateView. This branch runs only when that has
        // not happened yet, and the force-update check then waits for the fetch callback.
        if (!::remoteConfig.isInitialized) {
            loadRemoteConfigThen { checkForceUpdate() }
        } else {
            checkForceUpdate()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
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
        handleNavigationTarget()
        if (isAdded && activity != null) {
            // Review is requested only when the host is MainActivity.
            if (requireActivity() is MainActivity) (requireActivity() as MainActivity).askForReview()
        }
        hideNavigationViews()

        viewLifecycleOwner.lifecycleScope.launch {
            // The session script is injected again on every resume, not only once.
            this@WebViewFragment.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                injectSessionScript()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        webView.setProgressCallback { progressBar.progress = it }
        webView.setWebViewClient(webViewClient)
        // Page scripts reach these objects as window.App and window.RalsaVia.
        webView.addJavascriptInterface(AppJsInterface(this, getViewModel(), webView.context), "App")
        webView.addJavascriptInterface(RalsaViaJsBridge(ralsaViaWrapper), "RalsaVia")
    }

    private fun setupBottomNavigation() {
        bottomNavigation.visibility = View.VISIBLE
        // All tab items start disabled.
        bottomNavigation.menu.items().forEach { it.isEnabled = false }
        bottomNavigation.itemIconTintList = null
        bottomNavigation.setOnItemSelectedListener(this)
    }

    private fun loadRemoteConfigThen(onFetched: (() -> Unit)? = null) {
        remoteConfig = Na.a_2.d(Aa.b_2.a)

        val settings: r_2 = Na.a_2.f { g(3600L) }
        remoteConfig.M(settings)
        remoteConfig.o().d {
            if (it.v()) onFetched?.invoke()
        }
    }

    private fun checkForceUpdate() {
        remoteConfig.o()
        val latestVersion = remoteConfig.w("minimumAndroidVersion")
        // Version code of this build
        val currentVersion = 1015010L
        // The remote minimum is compared with this build's version code. A minimum of 1015011
        // forces a logout with the force-update dialog, while 1015010 or lower passes.
        if (currentVersion < latestVersion) {
            logout("forceUpdate")
        }
    }

    private fun configureNavigationBar() {
        // The same five targets that get the white status bar in onViewCreated; keep both lists in
        // step.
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


        // Only the LOGIN target shows the bottom navigation.
        if (navArgs.navigationTarget == NavigationTarget.LOGIN) {
            setupBottomNavigation()
        }
    }

    private fun observeAuthStatus() {
        val phoneNumber = formatPhoneNumber(SecuredPreferences.getPhoneNumber())
        val password = SecuredPreferences.getPassword()

        getViewModel().login(
            phoneNumber,
            password
        ).observe(viewLifecycleOwner) { onLoginResult(it) }
    }

    private fun formatPhoneNumber(number: String): String {
        // The "49" prefix is added before spaces are removed, e.g. "151 2345" becomes "491512345".
        return ("49" + number).replace(" ", "")
    }

    private fun handleNavigationTarget() {
        when (navArgs.navigationTarget) {
            NavigationTarget.LOGIN -> {
                FirebaseCrashlytics.getInstance().log("NavigationTarget.LOGIN")
                SecuredPreferences.setLoggedIn(true)

                // With a pending navigation, nothing is loaded here and the login page is skipped.
                if (getUiModel().state.value.pendingNavigation == null) {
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
                // These two targets show the action bar again here, in addition to
                // configureNavigationBar.
                actionBarLayout.visibility = View.VISIBLE
            }

            NavigationTarget.HELP_AND_SUPPORT -> {
                FirebaseCrashlytics.getInstance().log("NavigationTarget.HELP_AND_SUPPORT")
                loadUrl(AppConfig.getSupportUrl() + getNavigationQuery())
                actionBarLayout.visibility = View.VISIBLE
            }
        }
    }

    fun loadUrl(url_: String) {
        var url = Uri.parse(url_)

        // The instance id is used once. It is appended as c_id to this load, then reset together
        // with any pending navigation, so later loads do not carry it.
        if (getUiModel().state.value.instanceId != null) {
            val instanceId = getUiModel().state.value.instanceId.toString()
            getUiModel().resetInstanceId()
            getUiModel().clearPendingNavigation()
            url = url.appendQueryParam("c_id", instanceId)
        }

        FirebaseCrashlytics.getInstance().log("requestUrl() $url")
        webView.loadUrl(url.toString())
    }

    private fun getNavigationQuery(): String {
        return when (navArgs.navigationSource) {
            // Each value starts with "?" and is concatenated raw onto the base URL, so that URL
            // must not already carry a query.
            NavigationSource.LOGIN -> "?c_id=app_loginpage"
            NavigationSource.BIOAUTH -> "?c_id=app_bioauthpage"
            NavigationSource.MAIN -> "?c_id=app_landingpage"
            NavigationSource.SPLASH -> "?c_id=app_splashpage"
        }
    }

    private fun prepareRelogin() {
        if (SecuredPreferences.isLoggedIn()) {
            viewLifecycleOwner.lifecycleScope.launch {
                // Counts relogin attempts; the debug toast shows the value.
                retryCount++
                observeAuthStatus()
            }
        } else {
            logout("User was not logged in")
        }
    }

    private fun onLoginResult(k_: ViewState) {
        when (k_) {
            is ViewState.SuccessState -> {
                // The cast throws if the success value is not an AuthResponse.
                val response = k_.value as AuthResponse
                SecuredPreferences.setAccessToken(response.accessToken.toString())
                SecuredPreferences.setRefreshToken(response.refreshToken.toString())
                loadUrl(AppConfig.getLoginUrl() + getNavigationQuery())
                refresh()
            }

            is ViewState.ErrorState -> {
                handleLoginError(k_.exception)
            }

            else -> return
        }
    }

    private fun handleLoginError(e: Exception) {
        e.message?.let { FirebaseCrashlytics.getInstance().setCustomKey("loginError", it) }
        FirebaseCrashlytics.getInstance().recordException(e)
        FirebaseCrashlytics.getInstance().log("authError()")
        Pf.b_2.a.e(e)
        // HTTP 408 is retried as an expired session. Any other HTTP code is only logged and
        // reported.
        if (e is HttpException) {
            if (e.code() == 408) {
                SecuredPreferences.setConnectionError(true)
                retryWithDelay(NetworkState.SessionExpired, e.code())
            }
        } else if (e !is UnknownHostException && e !is ConnectException) {
            refresh()
            // Requires the fragment to be attached to a MainActivity; otherwise the cast throws.
            val mainActivity = activity as MainActivity
            AppDialogs(mainActivity).createLoginErrorDialog().show()
            logout(e.toString())
        } else {
            SecuredPreferences.setConnectionError(true)
            retryWithDelay(NetworkState.SessionExpired)
        }
    }

    fun refreshToken(accessToken: String, refreshToken: String) {
        SecuredPreferences.setAccessToken(accessToken)
        SecuredPreferences.setRefreshToken(refreshToken)
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                updateProtectedFlag()
            }
        }
    }

    private fun updateProtectedFlag() {
        val isProtected =
            SecuredPreferences.getAccessToken().isNotEmpty() && SecuredPreferences.getRefreshToken().isNotEmpty()

        val script = if (isProtected) {
            "window.WebView.isProtected = true;"
        } else {
            "window.WebView.isProtected = false;"
        }
        // Posted so that evaluateJavascript runs on the WebView's thread after pending view work.
        webView.post {
            webView.evaluateJavascript(script, null)
        }
    }

    private fun scheduleBioAuthPrompt() {
        activity?.runOnUiThread { showBiometricPrompt() }
    }

    private fun showBiometricPrompt() {
        val biometricManager = h_2.b_2(requireContext()).a()
        biometricManager.e(
            buildPromptInfo(),
            "customkey",
            SecuredPreferences.getPassword(),
            BioAuthCallback(this)
        )
    }

    private fun buildPromptInfo(): h_2.d_2 {
        return h_2.d_2.a_2(this)
            .l(getString(R.string.bio_auth_title))
            .d(getString(R.string.bio_auth_description))
            .h(getString(R.string.bio_auth_cancel))
            .a()
    }

    /**
     * Needs both a stored phone number and a stored password, besides the result of
     * biometricManager.f().
     */
    fun isBioAuthAvailable(): Boolean = biometricManager.f() && hasCredentials()

    private fun hasCredentials(): Boolean =
        SecuredPreferences.getPhoneNumber().isNotEmpty() && SecuredPreferences.getPassword().isNotEmpty()

    private fun isBioAuthEnabled(): Boolean = SecuredPreferences.getBioAuthModel().isEnabled

    fun toggleBioAuth() {
        if (isBioAuthEnabled()) {
            SecuredPreferences.disableBioAuth()
            // Turning biometric login off also records that it was declined.
            SecuredPreferences.updateBioAuthModel { it.copy(declined = true) }
            webView.post { webView.evaluateJavascript("window.WebView.setBioAuthStatus(false);", null) }
        } else {
            scheduleBioAuthPrompt()
        }
    }

    private fun logLoginRequest(request: WebResourceRequest) {
        val url = request.url.toString()
        // Only URLs under the base URL are stored as the last failed URL.
        if (url.contains(BaseUrlProvider.getBaseUrl())) {
            SecuredPreferences.setLastFailedUrl(request.url.toString())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        webView.destroy()
        binding = null
    }

    fun onPageFinished(view: SimonWebView, url: String) {
        getViewModel().onPageLoaded()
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
            // Back and forward buttons follow the WebView history after every page. Failures here
            // are logged instead of propagating out of the page callback.
            backButton.isEnabled = view.canGoBack()
            forwardButton.isEnabled = view.canGoForward()
        } catch (e: Exception) {
            Pf.b_2.a.e(e)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    fun handleReceivedError(request: WebResourceRequest, e: WebResourceError) {
        // Only main-frame failures trigger a retry and set the connection-error flag. Sub-frame
        // failures are only recorded.
        if (request.isForMainFrame) {
            handleMainFrameError(request, e)
        } else {
            handleSubFrameError(request, e)
        }
    }

    private fun handleMainFrameError(request: WebResourceRequest, e: WebResourceError) {
        logLoginRequest(request)

        val isConnectionError = e.errorCode == WebViewClient.ERROR_CONNECT ||
                e.errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION

        // 5 marks connect and proxy-authentication failures and 1 marks everything else. The same
        // code goes to the error reporter and to the retry.
        val httpErrorCode = if (isConnectionError) 5 else 1

        val httpErrorName = if (isConnectionError)
            "ERROR_CONNECT, ERROR_PROXYAUTH"
        else
            ""

        FirebaseCrashlytics.getInstance().setCustomKey("webviewError", e.errorCode)
        FirebaseCrashlytics.getInstance().setCustomKey("webviewError", e.description.toString())

        Pf.b_2.a.d(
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
            method = "onReceivedError()"
        )

        val url = request.url.toString()
        retryWithDelay(
            NetworkState.ConnectionError(url),
            httpErrorCode
        )

        SecuredPreferences.setConnectionError(true)

        FirebaseCrashlytics.getInstance().log("showing errorFragment with error: ${e.errorCode} + ${e.description}")
    }

    private fun handleSubFrameError(request: WebResourceRequest, error: WebResourceError) {
        WebViewErrorReporter.recordWebViewError(
            error = error,
            request = request,
            httpErrorCode = -1,
            fragment = this,
            errorMessage = "Error skipped",
            method = "onReceivedError()"
        )
    }

    private fun onBackClick(view: View) {
        if (webView.canGoBack()) webView.goBack()
    }

    private fun onForwardClick(view: View) {
        if (webView.canGoForward()) webView.goForward()
    }

    private fun onHelpClick(view: View) {
        InteractionTracker.onUserInteraction()
        this.view?.let { Navigation.findNavController(it) }
            ?.navigate(WebViewFragmentDirections.actionWebViewFragmentToLoginFragment())
    }

    // Click handlers for the session and credential reset buttons
    private fun onDeleteSessionClick(view: View) {
        FirebaseCrashlytics.getInstance().log("deleteSession pressed")
        val sessionId = SessionManager.getSessionId()
        SecuredPreferences.setLastSessionId(sessionId)
        SessionManager.clear()
        showDebugToast("buttonDeleteSession pressed")
    }

    private fun onDeletePasswordClick(view: View) {
        FirebaseCrashlytics.getInstance().log("buttonDeletePassword pressed")
        SecuredPreferences.setPassword("xxxxx")
        showDebugToast("buttonDeletePassword pressed")
    }

    private fun onDeleteCredentialsClick(view: View) {
        FirebaseCrashlytics.getInstance().log("buttonDeleteCredentials pressed")
        SecuredPreferences.setPassword("")
        SecuredPreferences.setPhoneNumber("")
        showDebugToast("buttonDeleteCredentials pressed")
    }

    private fun showDebugToast(message: String) {
        if (context != null) {
            context?.let { Toast.makeText(it, "$message $retryCount", Toast.LENGTH_LONG).show() }
        }
    }

    private fun injectSessionScript() {
        val script = getViewModel().buildAuthenticatedScript()
        webView.post { webView.evaluateJavascript(script, null) }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        InteractionTracker.onUserInteraction()
        if (isAdded && activity != null) {
            if (requireActivity() is MainActivity) (requireActivity() as MainActivity).askForReview()
        }
        // Tapping any tab other than More closes an open More menu first.
        if (item.itemId != R.id.action_more && isMoreMenuShown()) {
            hideMoreMenu()
        }
        when (item.itemId) {
            R.id.action_contract -> {
                FirebaseCrashlytics.getInstance().log("action_contract")
                // Tab taps are ignored until the client reports a page as loaded.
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
        // true marks the item as selected; unknown ids return false above.
        return true
    }

    override fun onBackPressed(): Boolean {
        FirebaseCrashlytics.getInstance().log("WebviewFragment - onBackPressed()")
        if (webView.canGoBack()) {
            val history = webView.copyBackForwardList()
            // canGoBack() guarantees currentIndex is at least 1, so currentIndex - 1 is always a
            // valid history index.
            val previousUrl = history.getItemAtIndex(history.currentIndex - 1).url
            // Going back onto the login page is refused. The leave-page dialog is shown and the
            // WebView stays on the current page.
            if (previousUrl.contains("provider.example/applogin")) {
                context?.let { AppDialogs(it).createLeavePageDialog().show() }
                return false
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

    fun triggerBackPressed() {
        // Posted so the back handling runs on the WebView's thread.
        webView.post { onBackPressed() }
    }

    private fun showMoreMenu() {
        FirebaseCrashlytics.getInstance().log("action_more")
        // With no current URL, the More menu is not shown.
        getCurrentUrl()?.let { url ->
            // Later matches take precedence
            val action = when {
                // A URL that matches several entries gets the action of the first matching branch.
                url.contains(AppConfig.getSupportUrl()) -> "action_support"
                url.contains(AppConfig.getFriendsUrl()) -> "action_friends"
                url.contains(AppConfig.getOptionUrl()) -> "action_option"
                else -> ""
            }
            val moreFragment = MoreFragment.newInstance(action)
            // The tag is what isMoreMenuShown and hideMoreMenu search for in childFragmentManager.
            childFragmentManager.beginTransaction()
                .replace(
                    R.id.nav_host_fragment_container,
                    moreFragment,
                    MoreFragment::class.java.simpleName
                )
                .commit()
        }
    }

    private fun isMoreMenuShown(): Boolean {
        if (isAdded && activity != null) {
            return childFragmentManager.fragments.any { it.tag == MoreFragment::class.java.simpleName }
        }
        return false
    }

    private fun hideMoreMenu() {
        val moreFragment = childFragmentManager.fragments.firstOrNull {
            it.tag == MoreFragment::class.java.simpleName
        }
        moreFragment?.let { fragment ->
            runCatching {
                // Commit failures, for example after the state was saved, are swallowed.
                childFragmentManager.commit { remove(fragment) }
            }
        }
    }

    fun onMoreMenuAction(s: String) {
        FirebaseCrashlytics.getInstance().log(s)
        hideMoreMenu()
        when (s) {
            "action_friends" -> loadUrl(AppConfig.getFriendsUrl())
            "action_option" -> loadUrl(AppConfig.getOptionUrl())
            "action_support" -> loadUrl(AppConfig.getSupportUrl())
        }
    }

    private fun getCurrentUrl(): String? = webViewClient.getCurrentUrl()

    fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun launchIntent(intent: Intent) {
        context?.startActivity(intent)
    }

    fun downloadBlob(base64Blob: String, fileName: String) {
        val title = getViewModel().prepareBlob(base64Blob, fileName)
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_TITLE, title)
        // The result arrives in onActivityResult under request code 100, where the prepared blob
        // is written to the chosen URI.
        startActivityForResult(intent, 100)
    }

    private fun setBioAuthAndPrompt(enable: Boolean) {
        SecuredPreferences.setMaintenanceMode(enable)
        if (SecuredPreferences.isMaintenanceMode()) {
            AppDialogs(requireContext()).createMaintenanceDialog().show()
        }
    }

    private fun hideNavigationViews() {
        footerButton.visibility = View.GONE
        primaryButton.visibility = View.GONE
        secondaryButton.visibility = View.GONE
        requestPostPermission()
    }

    private fun requestPostPermission() {
        // From API 33 the runtime permission is requested. Older versions show the app dialog only
        // while the status is Undefined. The answer is stored as Granted or Denied, so the dialog
        // is not shown again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ensurePostPermission()
        else if (SecuredPreferences.getNotificationPermissionStatus() == AuthStatus.Undefined)
            DialogFactory.showNotificationPermissionDialog(this) { available ->
                ralsaViaWrapper.setPushEnabled(available)
                SecuredPreferences.setNotificationPermissionStatus(if (available) AuthStatus.Granted else AuthStatus.Denied)
            }
    }

    private fun clearWebData() {
        // Session cookies are removed and the cookie store is flushed to persist the removal.
        CookieManager.getInstance().removeSessionCookies(null)
        CookieManager.getInstance().flush()
        // History and cache are cleared on the WebView's thread after pending work, while web
        // storage is deleted immediately.
        webView.post {
            webView.clearHistory()
            webView.clearCache(true)
        }
        WebStorage.getInstance().deleteAllData()
    }

    private fun clearCredentialsIfBioAuthDisabled() {
        // Credentials are kept only while biometric login is enabled, because showBiometricPrompt
        // passes the stored password.
        if (!SecuredPreferences.getBioAuthModel().isEnabled) {
            SecuredPreferences.setPassword("")
            SecuredPreferences.setPhoneNumber("")
        }
    }

    private fun updateWidgets() {
        viewLifecycleOwner.lifecycleScope.launch {
            val glanceIds = m3.L_2(requireContext()).p(AppWidget::class.java)
            // Widgets are refreshed only when at least one AppWidget instance is placed.
            if (glanceIds.isNotEmpty()) {
                AppWidgetUpdater.update(requireContext(), true)
            }
        }
    }

    fun logout(reason: String) {
        // Logged-in and session flags are cleared before web data and credentials, so anything
        // running meanwhile already sees a logged-out state.
        SecuredPreferences.setLoggedIn(false)
        SecuredPreferences.setSessionActive(false)
        ralsaViaWrapper.setAttributes(PushAttributes.empty())
        FirebaseCrashlytics.getInstance().log("logout() with reason $reason")
        Pf.b_2.a.d("logout() with reason $reason")
        clearWebData()
        clearCredentialsIfBioAuthDisabled()
        SecuredPreferences.clearLoginData()
        updateWidgets()
        InteractionTracker.onUserInteraction()
        val navController = view?.let { Navigation.findNavController(it) }
        // Only navigate away while this fragment is the current destination
        if (navController?.currentDestination == navController?.findDestination(R.id.WebViewFragment)) {
            when (reason) {
                "forceUpdate" -> {
                    // Without an attached activity, neither the dialog nor the navigation happens.
                    val directions = if (isAdded && activity != null) {
                        AppDialogs(requireContext()).createForceUpdateDialog().show()
                        if (navArgs.navigationSource == NavigationSource.MAIN) {
                            WebViewFragmentDirections.actionWebViewFragmentToLoginFragment()
                        } else {
                            WebViewFragmentDirections.actionWebViewFragmentToLoginFragment()
                        }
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
                    // A password reset or change clears credentials and disables biometric login
                    // whatever clearCredentialsIfBioAuthDisabled kept. Navigation waits until the
                    // dialog callback fires.
                    SecuredPreferences.disableBioAuth()
                    SecuredPreferences.setPassword("")
                    SecuredPreferences.setPhoneNumber("")
                    AppDialogs(requireContext()).createPasswordChangedDialog {
                        navigateToLogin(navController)
                    }.show()
                }

                "maintenance activated" -> {
                    // Maintenance mode is set and its dialog shown before navigating, and the
                    // connection-error flag is cleared afterwards.
                    lifecycleScope.launch(Dispatchers.Main) {
                        setBioAuthAndPrompt(true)
                        navigateToLogin(navController)
                        getViewModel().onMaintenanceActivated()
                        SecuredPreferences.setConnectionError(false)
                    }
                }

                else -> navigateToLogin(navController)
            }
        }
    }

    private fun navigateToLogin(navController: NavController?) {
        val directions = WebViewFragmentDirections.actionWebViewFragmentToLoginFragment()
        // Dispatchers.Main dispatches rather than running inline, so the navigation happens on a
        // later main-thread turn, after the caller returns.
        lifecycleScope.launch(Dispatchers.Main) {
            navController?.navigate(directions)
        }
    }

    override fun getViewModel(): WebViewFragmentViewModel {
        return fragmentWebViewRepositoryDummy
    }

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
