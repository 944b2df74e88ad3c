/*
 * Sealed set of network and page-loading states, singletons for plain states and data classes
 * where a URL goes with the state.
 */
package app.auth

sealed class NetworkState {
    object Idle: NetworkState()
    object Loading: NetworkState()
    object Success : NetworkState()
    /**
     * Both error cases keep the URL text they apply to.
     */
    data class ConnectionError(val urlText: String) : NetworkState()
    data class PageError(val urlText: String) : NetworkState()
    object SessionExpired : NetworkState()

    /** The default network's changes, as NetworkStatus reports them. */
    object Available : NetworkState()
    object Losing : NetworkState()
    object Lost : NetworkState()
    object Unavailable : NetworkState()

    data class RequestURL(val url: String) : NetworkState()

    object Timeout : NetworkState()
}
