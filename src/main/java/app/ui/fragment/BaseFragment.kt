/*
 * Base fragment that links a view model's retry scheduling to a UiModel shared across the
 * activity. While the view is started, it collects the view model's retry requests and the UI
 * model's retry events. Each updates the UI with ErrorState(true, code) and then calls onRetry.
 * scheduleRetry first shows ErrorState(false, code) while the view model waits. refresh and view
 * destruction cancel any pending retry.
 */
package app.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.auth.NetworkState
import app.ui.BackPressHandler
import app.viewmodel.BaseViewModel
import app.viewmodel.RetryRequest
import de.jalvenex.android.ui.UiModel
import de.jalvenex.android.ui.UiState
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel

abstract class BaseFragment<T : BaseViewModel> : Fragment(), BackPressHandler {

    /**
     * Scoped to the activity, so fragments in the same activity share this UiModel.
     */
    private val activityModel: UiModel by activityViewModel()
    val uiModel: UiModel get() = activityModel
    abstract val viewModel: T

    open fun onRetry(retry: NetworkState) {
    }

    fun scheduleRetry(state: NetworkState, errorCode: Int = -2) {
        uiModel.updateState(UiState.ErrorState(false, errorCode))
        viewModel.scheduleRetry(state, errorCode)
    }

    fun refresh() {
        uiModel.updateState(UiState.Empty)
        viewModel.cancelRetry()
    }

    override fun onDestroyView() {
        // Cancelled before super so a scheduled retry does not outlive this view.
        viewModel.cancelRetry()
        super.onDestroyView()
    }

    /**
     * Returning false leaves back handling to the caller unless a subclass overrides it.
     */
    override fun onBackPressed() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each collect suspends until its lifecycle stops, so each flow needs its own coroutine.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.retryRequests.collect { handleState(it) }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                uiModel.retryEvents.collect { handleEvent(it) }
            }
        }
    }

    private fun handleState(retryRequest: RetryRequest) {
        uiModel.updateState(UiState.ErrorState(true, retryRequest.errorCode))
        onRetry(retryRequest.retryState)
    }

    private fun handleEvent(unit: Unit) {
        // cancel any pending delayed retry before retrying with the current state
        viewModel.cancelRetry()
        // Uses the view model's latest retry state, because the event carries no data.
        uiModel.updateState(UiState.ErrorState(true, viewModel.retryStates.value.errorCode))
        onRetry(viewModel.retryStates.value.retryState)
    }
}
