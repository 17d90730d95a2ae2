// Stand-in for the app's outside servers (README, "Stand-ins"): one JDK HttpServer on a loopback port
// that serves a small working replacement of the music API (MusicApi, over catalog.json and the audio
// and cover files beside it) and a plain in-memory stand-in of the account backend (AccountBackend).
// The quota and analytics hosts get no stand-in.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/** One answer: HTTP status, content type and body. */
class Reply(val status: Int, val type: String, val body: ByteArray, val headers: Map<String, String> = emptyMap())

/** What a route sees of a request. */
class Call(val method: String, val path: String, val query: Map<String, String>, val headers: Map<String, String>, val body: String) {
    val token: String? get() = headers["authorization"]?.removePrefix("Bearer ")?.trim()
}

val gson = Gson()

fun json(value: Any?, status: Int = 200) = Reply(status, "application/json; charset=utf-8", gson.toJson(value).toByteArray())

fun text(value: String, status: Int = 200) = Reply(status, "text/plain; charset=utf-8", value.toByteArray())

class CatalogSong(val source: String, val id: String, val name: String, val artist: String, val album: String, val br: List<String>, val lrc: String)
class SongList(val source: String, val id: String, val name: String, val updateFrequency: String?, val author: String?, val description: String?, val songs: List<String>)
class Catalog(
    val songs: List<CatalogSong>,
    val toplists: List<SongList>,
    val playlists: List<SongList>,
    val announcements: List<JsonObject>,
    val welcomeMessage: String,
    val latestVersion: JsonObject
)

object StubServer {
    /** README start command: serves on 127.0.0.1 at the port given (8080 if none), until stopped. */
    @JvmStatic
    fun main(args: Array<String>) {
        val server = start(args.firstOrNull()?.toInt() ?: 8080)
        println("Stub server on http://127.0.0.1:${server.address.port}")
    }

    /** Starts the server in-process; port 0 picks a free one (read it from `address.port`). */
    fun start(port: Int = 0, dir: File = File(System.getProperty("stub.dir", "stubs/server"))): HttpServer {
        val catalog = gson.fromJson(File(dir, "catalog.json").readText(), Catalog::class.java)
        val music = MusicApi(catalog, dir)
        val account = AccountBackend(catalog)
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { exchange ->
            val reply = try {
                val call = readCall(exchange)
                if (call.path.trimEnd('/') == "/api" || call.path.startsWith("/audio/")) music.handle(call) else account.handle(call)
            } catch (e: Exception) {
                json(mapOf("code" to 500, "message" to (e.message ?: e.toString())), 500)
            }
            send(exchange, reply)
        }
        server.start()
        return server
    }

    private fun readCall(exchange: HttpExchange): Call {
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val (key, value) = (it.split('=', limit = 2) + "")
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        return Call(exchange.requestMethod, exchange.requestURI.path, query, headers, body)
    }

    private fun send(exchange: HttpExchange, reply: Reply) {
        exchange.responseHeaders.set("Content-Type", reply.type)
        reply.headers.forEach { (name, value) -> exchange.responseHeaders.set(name, value) }
        if (exchange.requestMethod == "HEAD") {
            exchange.sendResponseHeaders(reply.status, -1)
        } else {
            exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
            exchange.responseBody.write(reply.body)
        }
        exchange.close()
    }
}
