/*
 * Closes an Apollo websocket transport's connection for the given reason. Any other
 * NetworkTransport throws NotImplementedError instead.
 */
package app.websocket

import com.apollographql.apollo3.network.NetworkTransport
import com.apollographql.apollo3.network.ws.WebSocketNetworkTransport

fun NetworkTransport.closeConnection(reason: Throwable) {
    val transport = this as? WebSocketNetworkTransport
        ?: throw NotImplementedError("closeConnection is only for WebSocketNetworkTransport")
    transport.closeConnection(reason)
}
