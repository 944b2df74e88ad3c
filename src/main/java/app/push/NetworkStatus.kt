/*
 * Turns the system's default-network callbacks into a flow of NetworkState values. Each collection
 * of checkConnection registers a new ConnectionCallback whose methods push states into the
 * callbackFlow's channel. Cancelling the collector unregisters that callback. Identical states in
 * a row are dropped before they reach the collector.
 */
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

class NetworkStatus(context: Context) {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    fun checkConnection(): Flow<NetworkState> = callbackFlow {

        val callback = ConnectionCallback(scope = this)

        // Only the system's default network is tracked, not every network.
        connectivityManager.registerDefaultNetworkCallback(callback)

        // awaitClose keeps the producer suspended until collection stops. Without it the
        // callbackFlow would finish at once and the callback would never be unregistered.
        awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()

    private class ConnectionCallback(
        private val scope: ProducerScope<NetworkState>
    ) : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            // Callbacks cannot suspend: trySend queues each state in the flow's buffer at once, so
            // states arrive in the order the callbacks came.
            scope.trySend(NetworkState.Available)
        }

        override fun onLosing(network: Network, maxMsToLive: Int) {
            super.onLosing(network, maxMsToLive)
            scope.trySend(NetworkState.Losing)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            scope.trySend(NetworkState.Lost)
        }

        override fun onUnavailable() {
            super.onUnavailable()
            scope.trySend(NetworkState.Unavailable)
        }

    }
}
