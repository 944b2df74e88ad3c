package app.viewmodel

import app.auth.NetworkState

/**
 * Holds a network retry state together with the error code the error screen shows for it.
 *
 * @property retryState Network state of the retry; defaults to [NetworkState.Success].
 * @property errorCode Error code passed along with the state.
 */
class RetryRequest(

    val retryState: NetworkState = NetworkState.Success,
    val errorCode: Int = 0,

    )
