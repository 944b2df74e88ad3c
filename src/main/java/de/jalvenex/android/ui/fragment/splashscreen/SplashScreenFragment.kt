/*
 * Decides where the app goes on start-up. When the view is created, the fragment starts a Remote
 * Config fetch and runs start-up checks that can show an update dialog or a version-required
 * dialog. Each time the view reaches STARTED, it waits one second and observes the view model's
 * maintenance state. A successful result stores the maintenance flag and routes the user to
 * onboarding, web login or home. An error logs the failure and schedules a retry, which comes back
 * through onRetry to run the check again.
 */
package de.jalvenex.android.ui.fragment.splashscreen

import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import logging.Logger
import config.AppConfig
import app.ui.fragment.BaseFragment
import splash.SplashScreen
import splash.SplashScreenViewModel
import app.push.DialogFactory
import app.push.SecuredPreferences
import app.push.ViewState
import app.auth.NetworkState
import device.VersionChecker
import compose.composeView
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.jalvenex.android.R
import de.jalvenex.android.ui.fragment.webview.WebViewFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class SplashScreenFragment : BaseFragment<SplashScreenViewModel>() {

    override val viewModel: SplashScreenViewModel by viewModel()
    /**
     * Built on first access, so it needs an attached context, because requireContext throws
     * otherwise.
     */
    val appConfig: AppConfig by lazy { AppConfig.Builder(requireContext()).build() }
    /**
     * Assigned in initRemoteConfig. checkMinimumVersion reads it, so initRemoteConfig must run
     * before checkStartupState.
     */
    lateinit var remoteConfig: FirebaseRemoteConfig
    /** The check being observed; a new check replaces it, so only the newest one's state is handled. */
    private var maintenanceState: LiveData<ViewState>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView = composeView { SplashScreen() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fetch is asynchronous, so the version check that follows reads whatever values are
        // active at that moment, not necessarily freshly fetched ones.
        initRemoteConfig()
        checkStartupState()
        viewLifecycleOwner.lifecycleScope.launch {
            // The block is cancelled when the view stops and restarts when it starts again. The
            // one-second wait and the maintenance check therefore repeat on every return to the
            // foreground.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                delay(1000)
                checkMaintenance()
            }
        }
    }

    fun checkStartupState() {
        val prefs = SecuredPreferences
        // When the error-webview flag is set, both version checks are skipped.
        if (prefs.isErrorWebview()) {
            prefs.setErrorWebview(true)
        } else {
            // The update dialog keeps appearing on each start until its positive button records
            // the confirmation.
            if (!prefs.isRootHintConfirmed()) {
                showRequiredUpdateDialog()
            }
            checkMinimumVersion()
        }
    }

    private fun initRemoteConfig(onFetchComplete: (() -> Unit)? = null) {
        remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            // Values are fetched at most once per hour; in between, cached values are used.
            minimumFetchIntervalInSeconds = 3600
        }
        remoteConfig.setConfigSettingsAsync(configSettings)
        // The call in onViewCreated passes no callback, so in that case the listener does nothing.
        remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            if (task.isSuccessful && onFetchComplete != null) onFetchComplete()
        }
    }

    private fun checkMaintenance() {
        FirebaseCrashlytics.getInstance().log("checkMaintenance()")
        // Drops the observer from any earlier check so that a rerun does not handle results twice.
        maintenanceState?.removeObservers(viewLifecycleOwner)
        maintenanceState = viewModel.maintenanceState
        maintenanceState?.observe(viewLifecycleOwner) { state ->
            when (state) {
                is ViewState.SuccessState<*> -> {
                    // The cast assumes the payload is a Boolean; any other type throws
                    // ClassCastException.
                    val isMaintenanceMode = state.value as Boolean
                    refresh()
                    applyMaintenanceMode(isMaintenanceMode)
                }

                is ViewState.ErrorState -> {
                    val error = state.exception
                    Logger.e(error)
                    FirebaseCrashlytics.getInstance().recordException(error)
                    // onRetry below reruns checkMaintenance when it receives Idle.
                    scheduleRetry(NetworkState.Idle)
                    FirebaseCrashlytics.getInstance().recordException(error)
                }

                else -> Unit
            }
        }
    }

    fun applyMaintenanceMode(mode: Boolean) {
        FirebaseCrashlytics.getInstance().log("MaintenanceMode: $mode")
        if (mode) viewModel.resetMaintenance()
        // The flag is persisted before any navigation happens.
        SecuredPreferences.setMaintenanceMode(mode)

        if (mode) showMaintenanceAndNavigate()
        else routeAfterMaintenance()
    }

    fun showMaintenanceAndNavigate() {
        // A session exists only when a non-empty refresh token is stored.
        if (hasSession()) {
            SecuredPreferences.clearTokens()
            DialogFactory(requireContext()).createInfoDialog().show()
        }
        navigateToOnboarding()
    }

    fun routeAfterMaintenance() {
        when {
            // Example: an empty token routes to onboarding. A token with encryption inactive
            // routes to web login. A token with encryption active and appConfig enabled routes to
            // home.
            !hasSession() -> navigateToOnboarding()

            !isFeatureEnabled() || !appConfig.isEnabled() -> navigateToWebLogin()

            else -> navigateToHome()
        }
    }

    fun hasSession(): Boolean {
        return SecuredPreferences.getRefreshToken().isNotEmpty()
    }

    fun isFeatureEnabled(): Boolean {
        return SecuredPreferences.getBioAuthObject().isEncryptionActive
    }

    fun checkMinimumVersion() {
        // Force an update when remote config requires a newer version than this build
        if (1015010L < remoteConfig.getLong("minimumAndroidVersion")) {
            SecuredPreferences.clearTokens()
            DialogFactory(requireContext()).createUpdateRequiredDialog().show()
        }
    }

    fun showRequiredUpdateDialog() {
        if (VersionChecker(requireContext()).isUpdateRequired) {
            // The dialog cannot be cancelled and offers only the positive button, so the user must
            // tap it to dismiss the dialog.
            AlertDialog.Builder(activity).apply {
                setPositiveButton(getString(R.string.yes)) { _, _ ->
                    SecuredPreferences.setRootHintConfirmed(true)
                }
                setMessage(getString(R.string.splashscreen_error_message))
                setCancelable(false)
                create().show()
            }
        }
    }

    override fun onRetry(retry: NetworkState) {
        // Other retry states are ignored.
        if (retry is NetworkState.Idle) {
            checkMaintenance()
        }
    }

    override fun onBackPressed(): Boolean {
        // If the fragment is detached, no dialog is shown, but the press is still consumed.
        context?.let { DialogFactory(it).createExitDialog().show() }
        return true
    }

    fun navigateToHome() {
        findNavController().navigate(SplashScreenDirections.actionToHome())
    }

    fun navigateToOnboarding() {
        findNavController().navigate(SplashScreenDirections.actionToOnboarding())
    }

    fun navigateToWebLogin() {
        // The target and source travel to the web view in the ActionToWebView argument bundle.
        findNavController().navigate(
            SplashScreenDirections.actionToWebView(
                WebViewFragment.Companion.NavigationTarget.LOGIN,
                WebViewFragment.Companion.NavigationSource.SPLASH
            )
        )
    }
}
