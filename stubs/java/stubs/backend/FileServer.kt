package stubs.backend

import com.sun.net.httpserver.HttpExchange
import java.io.File

/**
 * Stand-in for a web host that serves pictures (a notification's image URL): the files under
 * [root] on this machine's loopback address, 404 for any other path.
 */
class FileServer(private val root: File) : LoopbackServer() {
    override fun serve(exchange: HttpExchange) {
        val file = File(root, exchange.requestURI.path.removePrefix("/"))
        if (!file.isFile || !file.canonicalPath.startsWith(root.canonicalPath)) {
            exchange.sendResponseHeaders(404, -1)
        } else {
            exchange.responseHeaders.add("Content-Type", if (file.extension == "png") "image/png" else "application/octet-stream")
            exchange.sendResponseHeaders(200, file.length())
            file.inputStream().use { it.copyTo(exchange.responseBody) }
        }
    }
}
