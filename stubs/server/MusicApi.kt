// Stand-in for the online music API (the app's TuneHubApi and DownloadManager's hand-built URLs):
// GET/HEAD /api/?type=search|aggregateSearch|toplists|toplist|playlist|lrc|pic|url, every answer
// computed from catalog.json and the request; url redirects to /audio/..., which serves song.mp3 or
// song.flac, for a quality (br) that the catalog lists for the song (else 404); pic serves cover.jpg.
package stubs.server

import java.io.File

class MusicApi(private val catalog: Catalog, private val dir: File) {
    fun handle(call: Call): Reply {
        if (call.path.startsWith("/audio/")) {
            val (source, id, file) = call.path.split('/').drop(2)
            val br = file.substringBeforeLast('.')
            return if (!playable(source, id, br)) text("no such song or quality", 404)
            else Reply(200, if (br.startsWith("flac")) "audio/flac" else "audio/mpeg", File(dir, "song.${extension(br)}").readBytes())
        }
        val q = call.query
        val source = q["source"].orEmpty()
        return when (q["type"]) {
            "search" -> search(q["keyword"], q["limit"]) { it.source == source }
            "aggregateSearch" -> search(q["keyword"], q["limit"]) { true }
            "toplists" -> ok(mapOf("list" to catalog.toplists.filter { it.source == source }.map {
                mapOf("id" to it.id, "name" to it.name, "updateFrequency" to it.updateFrequency)
            }))
            "toplist" -> catalog.toplists.find { it.source == source && it.id == q["id"] }
                ?.let { ok(mapOf("list" to items(it), "source" to source)) } ?: failure(404, "no such top list")
            "playlist" -> catalog.playlists.find { it.source == source && it.id == q["id"] }
                ?.let { ok(mapOf("list" to items(it), "info" to mapOf("name" to it.name, "author" to it.author, "description" to it.description))) }
                ?: failure(404, "no such playlist")
            "lrc" -> song(source, q["id"])?.let { text(it.lrc) } ?: text("no such song", 404)
            "pic" -> song(source, q["id"])?.let { Reply(200, "image/jpeg", File(dir, "cover.jpg").readBytes()) } ?: text("no such song", 404)
            "url" -> (q["br"] ?: "320k").let { br ->
                if (!playable(source, q["id"], br)) text("no such song or quality", 404)
                else Reply(302, "text/plain", ByteArray(0), mapOf("Location" to "/audio/$source/${q["id"]}/$br.${extension(br)}"))
            }
            else -> failure(400, "unknown type: ${q["type"]}")
        }
    }

    private fun song(source: String, id: String?) = catalog.songs.find { it.source == source && it.id == id }

    private fun search(keyword: String?, limit: String?, where: (CatalogSong) -> Boolean): Reply {
        val word = keyword.orEmpty().trim()
        if (word.isEmpty()) return failure(400, "keyword is required")
        val hits = catalog.songs.filter(where).filter { song ->
            listOf(song.name, song.artist, song.album).any { it.contains(word, ignoreCase = true) }
        }.take(limit?.toIntOrNull() ?: 30).map {
            mapOf("id" to it.id, "name" to it.name, "artist" to it.artist, "album" to it.album, "platform" to it.source)
        }
        return ok(mapOf("keyword" to word, "total" to hits.size, "results" to hits))
    }

    private fun items(list: SongList) = list.songs.mapNotNull { song(list.source, it) }.map {
        mapOf("id" to it.id, "name" to it.name, "artist" to it.artist, "album" to it.album, "types" to it.br)
    }

    /** True when the catalog lists that quality for the song. */
    private fun playable(source: String, id: String?, br: String) = song(source, id)?.br?.contains(br) == true

    private fun extension(br: String) = if (br.startsWith("flac")) "flac" else "mp3"

    private fun ok(data: Any) = json(mapOf("code" to 200, "message" to "ok", "data" to data))

    private fun failure(code: Int, message: String) = json(mapOf("code" to code, "message" to message))
}
