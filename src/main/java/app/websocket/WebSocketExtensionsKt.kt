package app.websocket

import app.network.NetworkTransport

/**
 * Only WebSocketNetworkTransport supports closing; any other transport throws NotImplementedError.
 */
fun NetworkTransport.closeConnection(reason: Throwable) {
    val transport = this as? WebSocketNetworkTransport
        ?: throw NotImplementedError("closeConnection is only for WebSocketNetworkTransport")
    transport.close(reason)
}
