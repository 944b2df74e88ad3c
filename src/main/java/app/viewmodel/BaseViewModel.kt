/*
 * Gives screen view models a shared delayed-retry mechanism and Crashlytics tagging. scheduleRetry
 * publishes the state at once on retryStates, waits retryDelayMs, then passes any non-success
 * request to the collector of retryRequests. cancelRetry drops a pending request. Subclasses
 * supply the Repository that getConnectionState reads.
 */
package app.viewmodel

import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.NetworkState
import app.push.SecuredPreferences
import app.push.ViewState
import app.repository.Repository
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow

abstract class BaseViewModel : ViewModel() {

    companion object {
        /**
         * Delay before a scheduled retry is delivered, in milliseconds: 10_000 is ten seconds.
         */
        const val retryDelayMs = 10_000L
    }

    /**
     * Null until the first scheduleRetry call, and again after cancelRetry.
     */
    private var retryJob: Job? = null
    
    // Internal MutableStateFlow for retry state
    private val mutableRetryStates = MutableStateFlow(RetryRequest())

    // Public StateFlow for UI consumption
    val retryStates: StateFlow<RetryRequest> = mutableRetryStates.asStateFlow()

    // Internal channel for retry requests
    private val retryChannel = Channel<RetryRequest>()

    // Public Flow for request handlers
    val retryRequests: Flow<RetryRequest> = retryChannel.receiveAsFlow()

    protected abstract fun getRepository(): Repository

    init {
        initCrashlytics()
    }

    fun getConnectionState(): LiveData<ViewState> = getRepository().checkMaintenance()

    fun scheduleRetry(retryState: NetworkState, errorCode: Int) {
        // Only the latest job is kept: an earlier one still pending is cancelled, so cancelRetry
        // cancels the one that is left.
        cancelRetry()
        retryJob = viewModelScope.launch {
            // Emitted before the delay so the UI sees the state at once. RetryRequest defines no
            // equals, so every new instance counts as a change and is emitted.
            mutableRetryStates.emit(RetryRequest(retryState = retryState, errorCode = errorCode))
            delay(retryDelayMs)

            // A Success state only updates retryStates and never reaches retryChannel.
            if (retryState != NetworkState.Success) {

                // The channel has no buffer, so this call suspends until a collector of
                // retryRequests takes the request. Calling cancelRetry during that wait drops it.
                retryChannel.send(RetryRequest(retryState = retryState, errorCode = errorCode))

            }
        }
    }

    fun initCrashlytics() {
        FirebaseCrashlytics.getInstance().setUserId(SecuredPreferences.getUserId())

        // takeLast keeps the whole string when it is shorter than four characters. An empty value
        // leaves key_msisdn unset.
        val lastFourDigits = SecuredPreferences.getMsisdn().takeLast(4)

        if (lastFourDigits.isNotEmpty()) {
            FirebaseCrashlytics.getInstance().setCustomKey("key_msisdn", lastFourDigits)
        }

        FirebaseCrashlytics.getInstance().setCustomKey("device", Build.MODEL)

        FirebaseCrashlytics.getInstance().setCustomKey("manufacturer", Build.MANUFACTURER)

        FirebaseCrashlytics.getInstance().setCustomKey("product", Build.PRODUCT)

        FirebaseCrashlytics.getInstance().setCustomKey("userId", SecuredPreferences.getUserId())

    }

    /**
     * Cancels the pending retry job, if any.
     */
    fun cancelRetry() {
        retryJob?.cancel()
        retryJob = null
    }
}
