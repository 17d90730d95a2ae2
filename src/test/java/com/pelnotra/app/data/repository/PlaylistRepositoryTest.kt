/*
 * Exercises PlaylistRepository against the database held by the running MusicPlayerApp, under
 * Robolectric. One test creates a local and an online playlist, lists them by type, renames one
 * and deletes both along with the songs linked to them. The other test fills a single playlist
 * with local and online songs, then checks their order, membership, removal and counts. Each test
 * writes its local songs through songDao().replaceAll before linking them to a playlist.
 */
package com.pelnotra.app.data.repository

import com.pelnotra.app.MusicPlayerApp
import com.pelnotra.app.data.entity.OnlineSong
import com.pelnotra.app.data.entity.PlaylistType
import com.pelnotra.app.data.entity.Song
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlaylistRepositoryTest {
    /**
     * The repository and the direct songDao() calls below share this database instance, so rows
     * written one way are read back the other way.
     */
    private val database = (RuntimeEnvironment.getApplication() as MusicPlayerApp).database
    private val repository = PlaylistRepository(database.playlistDao())

    /**
     * Title and path come from the id, so song(2) is "Song 2" at /music/2.mp3; every other field
     * is fixed.
     */
    private fun song(id: Long) = Song(id, "Song $id", "Artist", "Album", 1, 1000, "/music/$id.mp3", 0, 0)

    @Test
    fun playlistsAreCreatedListedByTypeUpdatedAndDeletedWithTheirSongs() = runBlocking {
        val localId = repository.createPlaylist("Mine", PlaylistType.LOCAL, "my songs")
        val onlineId = repository.createPlaylist("Net", PlaylistType.ONLINE)
        // Only the LOCAL playlist is listed here; "Net" shows up only in getOnlinePlaylists, which
        // is checked by id on the next line.
        assertEquals(listOf("Mine"), repository.getLocalPlaylists().first().map { it.name })
        assertEquals(listOf(onlineId), repository.getOnlinePlaylists().first().map { it.id })

        repository.updatePlaylist(repository.getPlaylistById(localId)!!.copy(name = "Renamed"))
        assertEquals("Renamed", repository.getPlaylistById(localId)!!.name)

        database.songDao().replaceAll(listOf(song(1)))
        repository.addSongToPlaylist(localId, song(1))
        repository.addOnlineSongToPlaylist(onlineId, OnlineSong("9", "Tune", "Band", platform = "qq"))
        // Each playlist holds one linked song when it is deleted, so the zero counts below show
        // that its song entries went with it.
        repository.deletePlaylist(repository.getPlaylistById(localId)!!)
        repository.deletePlaylist(repository.getPlaylistById(onlineId)!!)
        assertEquals(emptyList<Any>(), repository.allPlaylists.first())
        // The counts are still asked for by the old ids, which no longer match any playlist.
        assertEquals(0, repository.getLocalSongCount(localId))
        assertEquals(0, repository.getOnlineSongCount(onlineId))
    }

    @Test
    fun localAndOnlineSongsAreAddedInOrderListedRemovedAndCounted() = runBlocking {
        database.songDao().replaceAll(listOf(song(1), song(2), song(3)))
        val id = repository.createPlaylist("Mix", PlaylistType.LOCAL)
        repository.addSongToPlaylist(id, song(2))
        repository.addSongToPlaylist(id, song(1))
        // Song 2 was added first and held order index 0, so this leaves only song 1, at index 1.
        repository.removeSongFromPlaylist(id, 2)
        // The next order index equals one still in use after a removal; the new song still goes last.
        repository.addSongToPlaylist(id, song(3))
        // The expected order is song 1 then song 3, which shows the song added after the removal
        // still goes to the end.
        assertEquals(listOf(1L, 3L), repository.getSongsInPlaylist(id).first().map { it.id })
        assertTrue(repository.isSongInPlaylist(id, 3))
        assertFalse(repository.isSongInPlaylist(id, 2))
        assertEquals(2, repository.getLocalSongCount(id))

        // One song id on two platforms makes two entries.
        repository.addOnlineSongToPlaylist(id, OnlineSong("7", "Qq tune", "A", platform = "qq"))
        // Numbering starts at 0 although the playlist already holds two local songs, so online
        // entries are indexed apart from local ones.
        repository.addOnlineSongToPlaylist(id, OnlineSong("7", "Kuwo tune", "B", "Disc", platform = "kuwo"))
        assertEquals(
            listOf(Triple("7", "qq", 0), Triple("7", "kuwo", 1)),
            repository.getOnlineSongsInPlaylist(id).first().map { Triple(it.onlineSongId, it.platform, it.orderIndex) }
        )
        // Removal matches both the id and the platform, so only the "qq" entry with id "7" goes
        // and the "kuwo" one stays.
        repository.removeOnlineSongFromPlaylist(id, "7", "qq")
        val left = repository.getOnlineSongsInPlaylist(id).first().single()
        // toOnlineSong rebuilds a value equal to the one added, so title, artist, the album "Disc"
        // and the platform all survive the round trip.
        assertEquals(OnlineSong("7", "Kuwo tune", "B", "Disc", "kuwo"), left.toOnlineSong())
        assertFalse(repository.isOnlineSongInPlaylist(id, "7", "qq"))
        assertEquals(1, repository.getOnlineSongCount(id))
    }
}
