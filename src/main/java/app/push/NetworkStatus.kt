package app.push

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import app.auth.NetworkState
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

class NetworkStatus(context: Context) {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Each collector registers its own callback, and repeated states such as back-to-back
     * Available events are emitted once.
     */
    fun checkConnection(): Flow<NetworkState> = callbackFlow {

        val callback = ConnectionCallback(scope = this)

        connectivityManager.registerDefaultNetworkCallback(callback)

        // Unregistering here when the collector cancels keeps the system from holding the callback
        // after collection stops.
        awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()

    private class ConnectionCallback(
        private val scope: ProducerScope<NetworkState>
    ) : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            // Callbacks cannot suspend, so each send runs in its own coroutine on the producer
            // scope.
            scope.launch { scope.send(NetworkState.Available) }
        }

        override fun onLosing(network: Network, maxMsToLive: Int) {
            super.onLosing(network, maxMsToLive)
            scope.launch { scope.send(NetworkState.Losing) }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            scope.launch { scope.send(NetworkState.Lost) }
        }

        override fun onUnavailable() {
            super.onUnavailable()
            scope.launch { scope.send(NetworkState.Unavailable) }
        }

    }
}
