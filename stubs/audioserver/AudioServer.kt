// Stand-in for the recitation audio server, which cannot be reached here: a small HTTP server on
// the loopback address that serves the files under root by their path, and 404 for any other.
package audioserver

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class AudioServer(private val root: File) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** Paths asked for, in order. */
    val requests = mutableListOf<String>()

    /** The address to give as the audio base, such as http://127.0.0.1:40123 */
    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            synchronized(requests) { requests.add(path) }
            val file = File(root, path)
            if (file.isFile && file.canonicalPath.startsWith(root.canonicalPath)) {
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
            } else {
                exchange.sendResponseHeaders(404, -1)
                exchange.close()
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}
