/*
 * Holds what the launcher activity and its fragments share through one ViewModel: deeplink data in
 * state, the error overlay's state in uiState, and retry requests as one-shot events. navigate and
 * the clear methods change state by atomic update, so concurrent calls do not overwrite each
 * other's fields.
 */
package de.jalvenex.android.ui

import android.net.Uri
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

/** What the launcher activity hands the portal: a deeplink to open, the campaign it came with, the push instance. */
data class ActivityState(
    val campaignId: String? = null,
    val pendingNavigation: Uri? = null,
    val instanceId: String? = null,
)

/** What the error screen shows over the current screen. */
sealed class UiState {
    data object Empty : UiState()

    /** [isLoading] while a retry runs; [errorCode] -2 is an unknown error, any other no network. */
    data class ErrorState(val isLoading: Boolean, val errorCode: Int) : UiState()
}

/**
 * The launcher activity's model, which its fragments share: the [state] handed on from the activity,
 * and the error screen's [uiState] with the retries its button asks for.
 */
class UiModel : ViewModel() {
    private val mutableState = MutableStateFlow(ActivityState())
    val state: StateFlow<ActivityState> = mutableState.asStateFlow()

    private val mutableUiState = MutableStateFlow<UiState>(UiState.Empty)
    val uiState: StateFlow<UiState> = mutableUiState.asStateFlow()

    /**
     * CONFLATED keeps at most one pending retry, so trySend does not fail and several taps before
     * a collector reads them count as one.
     */
    private val retryChannel = Channel<Unit>(Channel.CONFLATED)
    /**
     * Each retry goes to only one collector; with two collectors, they split the events between
     * them.
     */
    val retryEvents: Flow<Unit> = retryChannel.receiveAsFlow()

    /**
     * The latest state replaces the previous one, and the overlay reads it from uiState.
     */
    fun updateState(state: UiState) {
        mutableUiState.value = state
    }

    /** The error screen's button: the current fragment retries at once. */
    fun retry() {
        retryChannel.trySend(Unit)
    }

    /** A deeplink that the activity received, with the campaign and push instance it carries. */
    fun navigate(deeplink: Uri?, campaignId: String?, instanceId: String?) {
        // The deeplink and instance id are replaced even by null, while a null campaign id keeps
        // the old one. For example, (c1, u1, i1) with navigate(u2, null, null) becomes (c1, u2,
        // null).
        mutableState.update { it.copy(pendingNavigation = deeplink, campaignId = campaignId ?: it.campaignId, instanceId = instanceId) }
    }

    /**
     * This and the two methods below each clear one field and leave the others.
     */
    fun clearPendingNavigation() = mutableState.update { it.copy(pendingNavigation = null) }

    fun resetInstanceId() = mutableState.update { it.copy(instanceId = null) }

    fun clearCampaignId() = mutableState.update { it.copy(campaignId = null) }
}
