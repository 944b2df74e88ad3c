/*
 * Sets up the activity's single screen: the nav host, a Compose error overlay driven by UiModel,
 * usage counters for the review prompt, and back handling that asks the current fragment first.
 * Deeplinks from the launch intent and from later intents both go through handleDeeplink into
 * UiModel's state.
 */
package de.jalvenex.android.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.navigation.fragment.NavHostFragment
import app.push.ReviewPrompt
import app.push.SecuredPreferences
import app.ui.BackPressHandler
import cloud.ralsavia.android.activity.TrampolineActivity
import de.jalvenex.android.R
import error.ui.ErrorScreen
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The launcher activity: hosts the navigation graph, shows the error screen over it while its
 * fragments wait for a retry, and hands deeplinks from notifications on to the portal.
 */
class MainActivity : AppCompatActivity() {
    private val uiModel: UiModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // requireViewById throws if the layout has no overlay view.
        requireViewById<ComposeView>(R.id.error_overlay).setContent { ErrorScreen(uiModel) }
        // Counted for the review prompt: each start of the app is an opening, each move to another
        // destination (not the first one shown) a navigation.
        if (savedInstanceState == null) SecuredPreferences.setOpenedAmount(SecuredPreferences.getOpenedAmount() + 1)
        // The first destination callback is the start screen appearing, so only later ones are
        // counted. The flag starts false again on each onCreate, so after a recreation the first
        // destination shown is not counted either.
        var shown = false
        // The cast requires the container to hold a NavHostFragment; setContentView has already
        // created it from the layout.
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment_container) as NavHostFragment
        navHost.navController.addOnDestinationChangedListener { _, _, _ ->
            if (shown) SecuredPreferences.setNavigationCount(SecuredPreferences.getNavigationCount() + 1)
            shown = true
        }
        // Registered with this activity as its owner, so the callback is removed when the activity
        // is destroyed.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val current = navHost.childFragmentManager.primaryNavigationFragment
                // A fragment that is not a BackPressHandler, or that returns false, gets the
                // default back behaviour.
                if ((current as? BackPressHandler)?.onBackPressed() != true) {
                    // Disabling the callback around the dispatch makes the dispatcher skip it and
                    // fall through to the default instead of calling it again. It is enabled again
                    // for the next press.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        })
        handleDeeplink(intent)
    }

    /**
     * Intents delivered to an existing instance get the same deeplink handling as the launch
     * intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleDeeplink(intent)
    }

    private fun handleDeeplink(intent: Intent) {
        // The DEEPLINK extra wins over the intent's data URI; with neither, nothing changes.
        val deeplink = intent.getStringExtra(TrampolineActivity.DEEPLINK)?.let(Uri::parse) ?: intent.data ?: return
        // Passing null keeps the stored campaign id but clears the instance id; see
        // UiModel.navigate.
        uiModel.navigate(deeplink, null, null)
    }

    /** Shows the store's review prompt when the app has been used enough since the last one. */
    fun askForReview() {
        val prompt = ReviewPrompt(this)
        if (prompt.shouldShowPrompt()) prompt.requestReview()
    }
}
