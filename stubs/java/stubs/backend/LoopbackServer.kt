package stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

/** A backend stand-in's HTTP server on this machine's loopback address; port 0 takes a free one. */
abstract class LoopbackServer(port: Int = 0) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The base URL, ending in a slash. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    fun start() = apply {
        server.createContext("/") { exchange -> exchange.use(::serve) }
        server.start()
    }

    override fun close() = server.stop(0)

    /** Answers one request with the status and JSON body that [handle] gives. */
    protected open fun serve(exchange: HttpExchange) {
        val (status, body) = try {
            handle(exchange, exchange.requestBody.readBytes().decodeToString())
        } catch (e: Exception) {
            500 to """{"e":["${e.message}"]}"""
        }
        val bytes = body.toByteArray()
        if (exchange.responseHeaders.getFirst("Content-Type") == null) exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    /** Answers one request: its status and JSON body. */
    protected open fun handle(exchange: HttpExchange, body: String): Pair<Int, String> = 404 to ""

    protected fun HttpExchange.query(name: String): String? =
        requestURI.rawQuery?.split("&")?.map { it.split("=", limit = 2) }
            ?.firstOrNull { it[0] == name }?.getOrNull(1)?.let { java.net.URLDecoder.decode(it, "UTF-8") }
}
