/*
 * Stand-in for the app's web API and its song host, which can't be reached from here: a small HTTP
 * server on this machine that answers ApiService's four calls from stubs/api/catalog.json and serves
 * the song files beside it. The start and the tests point Contains at it.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class WebApi(private val folder: File) {
    private val catalog = Gson().fromJson(File(folder, "catalog.json").readText(), JsonObject::class.java)
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The base url of both the API and the song host. */
    val url get() = "http://localhost:${server.address.port}/"

    init {
        server.createContext("/api/") { exchange -> answer(exchange) }
        server.createContext("/songs/") { exchange -> song(exchange) }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        if (query["key"].isNullOrEmpty()) return send(exchange, 401, """{"error":"missing key"}""")
        val body = JsonObject()
        when (exchange.requestURI.path) {
            "/api/settings" -> body.add("settings", JsonObject().apply { add("settings", catalog["settings"]) })
            "/api/categories" -> body.add("data", catalog["categories"])
            "/api/songs" -> body.add("list", page(query) { it["category"].asString == query["category"] })
            "/api/search" -> body.add("list", page(query) {
                it["songName"].asString.contains(query["name"] ?: "", ignoreCase = true)
            })
            else -> return send(exchange, 404, """{"error":"no such call"}""")
        }
        send(exchange, 200, body.toString())
    }

    /** The songs of the asked type that match, from offset on, at most limit of them. */
    private fun page(query: Map<String, String>, match: (JsonObject) -> Boolean): JsonArray {
        val songs = catalog["songs"].asJsonArray.map { it.asJsonObject }
            .filter { it["type"].asString == query["type"] && match(it) }
        return JsonArray().apply {
            songs.drop(query["offset"]?.toInt() ?: 0).take(query["limit"]?.toInt() ?: songs.size).forEach { add(it) }
        }
    }

    private fun song(exchange: HttpExchange) {
        val file = File(folder, exchange.requestURI.path.removePrefix("/"))
        if (!file.isFile) return send(exchange, 404, "no such song")
        exchange.sendResponseHeaders(200, file.length())
        exchange.responseBody.use { it.write(file.readBytes()) }
    }

    private fun send(exchange: HttpExchange, status: Int, text: String) {
        val bytes = text.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
