/*
 * Builds OkHttp's call chain by hand, with ChainInterceptor between the bridge and the server
 * call, and sends one request to a local JDK HTTP server that answers pong to every path.
 */
package app.http

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.internal.connection.RealCall
import okhttp3.internal.http.BridgeInterceptor
import okhttp3.internal.http.CallServerInterceptor
import okhttp3.internal.http.RealInterceptorChain
import okhttp3.internal.http.RetryAndFollowUpInterceptor
import org.junit.Assert.assertEquals
import org.junit.Test

class ChainInterceptorTest {

    /** In the connect step of OkHttp's own chain, it opens the exchange that the server step writes to. */
    @Test
    fun opensTheExchangeForTheServerCall() {
        // Port 0 lets the system choose a free port, which is read back later through
        // server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = "pong".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val client = OkHttpClient()
            val request = Request.Builder().url("http://127.0.0.1:${server.address.port}/ping").build()
            val interceptors = listOf(RetryAndFollowUpInterceptor(client), BridgeInterceptor(client.cookieJar), ChainInterceptor, CallServerInterceptor(false))
            // The chain starts at index 0 with no exchange. The three 10_000 values are the
            // connect, read and write timeouts in milliseconds.
            val chain = RealInterceptorChain(RealCall(client, request, false), interceptors, 0, null, request, 10_000, 10_000, 10_000)

            assertEquals("pong", chain.proceed(request).body!!.string())
        } finally {
            // Stopping the server in finally frees the port even when the assertion fails.
            server.stop(0)
        }
    }
}
