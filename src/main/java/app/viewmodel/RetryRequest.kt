package app.viewmodel

import app.auth.NetworkState

/**
 * Holds a network retry state together with its retry count.
 *
 * @property retryState Network state of the retry; defaults to [NetworkState.Success].
 * @property retryCount Retry count passed along with the state.
 */
class RetryRequest(

    val retryState: NetworkState = NetworkState.Success,
    val retryCount: Int = 0,

    )
