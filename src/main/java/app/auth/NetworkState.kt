package app.auth

sealed class NetworkState {
    object Idle: NetworkState()
    object Loading: NetworkState()
    object Success : NetworkState()
    data class ConnectionError(val url: String) : NetworkState()

    /**
     * Data class, so two states with the same url compare equal.
     */
    data class RequestURL(val url: String) : NetworkState()

    object Timeout : NetworkState()
}
