/*
 * Robolectric tests of MusicRepository over the app's database. One test scans MediaStore rows
 * served by an in-memory provider, then checks search and the grouping into albums and artists;
 * another reads lyrics for local files. FakeMediaStore is installed under the media authority so
 * that the ContentResolver's inserts and queries reach it, and register inserts one audio row. The
 * allSongs flow is read as a channel, which shows the empty library first and the scan's result
 * next.
 */
package com.pelnotra.app.data.repository

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore.Audio.Media
import com.mpatric.mp3agic.ID3v24Tag
import com.mpatric.mp3agic.Mp3File
import com.pelnotra.app.MusicPlayerApp
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MusicRepositoryTest {
    private val app = RuntimeEnvironment.getApplication() as MusicPlayerApp
    private val repository = MusicRepository(app, app.database.songDao())

    /** MediaStore's audio table as the system would hold it: rows go in through the ContentResolver. */
    class FakeMediaStore : ContentProvider() {
        // Rows keep their insertion order, and each gets an _ID one above the count of rows before
        // it, starting at 1.
        private val rows = mutableListOf<ContentValues>()
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // The _ID is rows.size + 1 before the add, so the first row gets 1 and the returned
            // URI ends in that same id.
            rows += ContentValues(values).apply { put(Media._ID, rows.size + 1L) }
            return ContentUris.withAppendedId(uri, rows.size.toLong())
        }
        // Selection, arguments and order are ignored, so every row comes back with the requested
        // columns; the folder scan's filtering must therefore happen in the repository. A null
        // projection throws here.
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            MatrixCursor(projection).apply { rows.forEach { row -> addRow(projection!!.map { row.get(it) }) } }
        override fun getType(uri: Uri): String? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    }

    private fun register(path: String, title: String, artist: String, album: String, albumId: Long, duration: Long) {
        app.contentResolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(Media.DATA, path); put(Media.TITLE, title); put(Media.ARTIST, artist); put(Media.ALBUM, album)
            put(Media.ALBUM_ID, albumId); put(Media.DURATION, duration); put(Media.DATE_ADDED, 0); put(Media.SIZE, 100)
            put(Media.TRACK, 1)
        })
    }

    @Test
    fun aFolderScanFindsRegisteredAudioThenSearchAlbumsAndArtistsGroupIt() = runBlocking {
        // MediaStore's audio URIs use the authority "media", so the fake receives every insert and
        // query below.
        Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        register("/music/a/one.mp3", "One", "Alice", "First", 10, 180000)
        register("/music/b/three.mp3", "Three", "Bob", "Second", 20, 150000)
        register("/music/a/two.mp3", "Two", "Alice", "First", 10, 200000)
        // This row lies outside /music, so the folder scan skips it, while the scan with no
        // folders counts it.
        register("/music2/four.mp3", "Four", "Bob", "Third", 30, 1000)

        // produceIn turns the flow into a channel inside runBlocking, so each emission can be
        // received in turn, and it must be cancelled or runBlocking would keep waiting on it.
        val updates = repository.allSongs.produceIn(this)
        assertEquals(emptyList<Any>(), updates.receive())
        assertEquals(3, repository.scanMusic(setOf("/music")))
        // The emitted list holds the three /music songs, with their title, artist, album and
        // duration carried over.
        assertEquals(
            listOf(listOf("One", "Alice", "First", 180000L), listOf("Three", "Bob", "Second", 150000L),
                listOf("Two", "Alice", "First", 200000L)),
            withTimeout(20000) { updates.receive() }.map { listOf(it.title, it.artist, it.album, it.duration) }
        )
        updates.cancel()

        // Search ignores case and matches text in the artist ("alice") and in the album ("SEC").
        assertEquals(listOf("One", "Two"), repository.searchSongs("alice").first().map { it.title })
        assertEquals(listOf("Three"), repository.searchSongs("SEC").first().map { it.title })
        // Albums are grouped by album id with song counts, so First has two songs and Second has
        // one.
        assertEquals(listOf(Triple(10L, "First", 2), Triple(20L, "Second", 1)),
            repository.getAlbums().map { Triple(it.id, it.name, it.songCount) })
        assertEquals(listOf("Alice" to 2, "Bob" to 1), repository.getArtists().map { it.name to it.songCount })

        // With no folders given, all four rows count.
        assertEquals(4, repository.scanMusic(emptySet()))
    }

    @Test
    fun lyricsOfALocalFileComeFromTheLrcBesideItElseFromItsTags() = runBlocking {
        val dir = File(app.filesDir, "music").apply { mkdirs() }
        // The .lrc shares its base name with one.mp3, and one.mp3 itself is never created, so
        // these lyrics can only come from the .lrc.
        File(dir, "one.lrc").writeText("[ti:One]\n[00:01.00]first\n[00:02.50]second\n")
        assertEquals(listOf(1000L to "first", 2500L to "second"),
            repository.getLocalLyrics(File(dir, "one.mp3").path).map { it.timeMs to it.text })

        val tagged = File(dir, "two.mp3").path
        // Saves a copy of the stub MP3 with a new ID3v2.4 tag whose lyrics field holds one timed
        // line.
        Mp3File("stubs/server/song.mp3").apply { id3v2Tag = ID3v24Tag().apply { lyrics = "[00:03.00]tagged" } }.save(tagged)
        assertEquals(listOf(3000L to "tagged"), repository.getLocalLyrics(tagged).map { it.timeMs to it.text })
        // A path with no .lrc beside it and no file of its own yields an empty list.
        assertEquals(emptyList<Any>(), repository.getLocalLyrics(File(dir, "three.mp3").path))
    }
}
