package stubs.backend

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Stand-in for a web host that serves pictures (a notification's image URL): the files under
 * [root] on this machine's loopback address, 404 for any other path.
 */
class FileServer(private val root: File) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The base URL, ending in a slash. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    fun start() = apply {
        server.createContext("/") { exchange ->
            exchange.use {
                val file = File(root, it.requestURI.path.removePrefix("/"))
                if (!file.isFile || !file.canonicalPath.startsWith(root.canonicalPath)) {
                    it.sendResponseHeaders(404, -1)
                } else {
                    it.responseHeaders.add("Content-Type", if (file.extension == "png") "image/png" else "application/octet-stream")
                    it.sendResponseHeaders(200, file.length())
                    file.inputStream().use { input -> input.copyTo(it.responseBody) }
                }
            }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
