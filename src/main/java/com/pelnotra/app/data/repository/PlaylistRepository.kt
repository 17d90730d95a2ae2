/*
 * Turns PlaylistDao calls into playlist operations for two kinds of list. LOCAL entries reference
 * a song by its Long id, while ONLINE entries store the online song's id and platform together
 * with copied name, artist and album. Reads pass the DAO's Flows straight through, and writes are
 * suspend functions. Adding an entry uses the current count of that kind as its orderIndex and
 * then restamps the playlist's updatedAt. Deleting a playlist first clears entries of the kind
 * matching its type.
 */
package com.pelnotra.app.data.repository

import com.pelnotra.app.data.dao.PlaylistDao
import com.pelnotra.app.data.entity.OnlinePlaylistSong
import com.pelnotra.app.data.entity.OnlineSong
import com.pelnotra.app.data.entity.Playlist
import com.pelnotra.app.data.entity.PlaylistSong
import com.pelnotra.app.data.entity.PlaylistType
import com.pelnotra.app.data.entity.Song
import kotlinx.coroutines.flow.Flow

class PlaylistRepository(private val playlistDao: PlaylistDao) {

    val allPlaylists: Flow<List<Playlist>> = playlistDao.getAllPlaylists()

    fun getLocalPlaylists(): Flow<List<Playlist>> =
        playlistDao.getPlaylistsByType(PlaylistType.LOCAL)

    fun getOnlinePlaylists(): Flow<List<Playlist>> =
        playlistDao.getPlaylistsByType(PlaylistType.ONLINE)

    suspend fun getPlaylistById(id: Long): Playlist? = playlistDao.getPlaylistById(id)

    suspend fun createPlaylist(name: String, type: PlaylistType, description: String = ""): Long {
        // Returns the Long from insertPlaylist unchanged, so the caller receives the new
        // playlist's identifier.
        return playlistDao.insertPlaylist(
            Playlist(name = name, type = type, description = description)
        )
    }

    suspend fun updatePlaylist(playlist: Playlist) {
        // Overwrites any caller-supplied updatedAt with the current time.
        playlistDao.updatePlaylist(playlist.copy(updatedAt = System.currentTimeMillis()))
    }

    suspend fun deletePlaylist(playlist: Playlist) {
        // Only the entry table matching the playlist's type is cleared. Entries go before the
        // playlist row itself.
        when (playlist.type) {
            PlaylistType.LOCAL -> playlistDao.deleteAllSongsFromPlaylist(playlist.id)
            PlaylistType.ONLINE -> playlistDao.deleteAllOnlineSongsFromPlaylist(playlist.id)
        }
        playlistDao.deletePlaylist(playlist)
    }

    // Local songs
    fun getSongsInPlaylist(playlistId: Long): Flow<List<Song>> =
        playlistDao.getSongsInPlaylist(playlistId)

    suspend fun addSongToPlaylist(playlistId: Long, song: Song) {
        // The count becomes the new position. A playlist holding entries 0, 1 and 2 gets the new
        // song at orderIndex 3.
        val order = playlistDao.getLocalSongCount(playlistId)
        playlistDao.insertPlaylistSong(
            PlaylistSong(
                playlistId = playlistId,
                songId = song.id,
                orderIndex = order
            )
        )
        // Update playlist timestamp
        playlistDao.getPlaylistById(playlistId)?.let {
            // The row is re-read before restamping. If the playlist no longer exists, the entry is
            // still inserted but no timestamp changes.
            playlistDao.updatePlaylist(it.copy(updatedAt = System.currentTimeMillis()))
        }
    }

    suspend fun removeSongFromPlaylist(playlistId: Long, songId: Long) {
        // Unlike the add path, this leaves the playlist's updatedAt untouched.
        playlistDao.removeSongFromPlaylist(playlistId, songId)
    }

    suspend fun isSongInPlaylist(playlistId: Long, songId: Long): Boolean =
        playlistDao.isSongInPlaylist(playlistId, songId)

    suspend fun getLocalSongCount(playlistId: Long): Int =
        playlistDao.getLocalSongCount(playlistId)

    // Online songs
    fun getOnlineSongsInPlaylist(playlistId: Long): Flow<List<OnlinePlaylistSong>> =
        playlistDao.getOnlineSongsInPlaylist(playlistId)

    suspend fun addOnlineSongToPlaylist(playlistId: Long, song: OnlineSong) {
        val order = playlistDao.getOnlineSongCount(playlistId)
        // Name, artist and album are stored beside the id and platform, so the entry carries its
        // own display data.
        playlistDao.insertOnlinePlaylistSong(
            OnlinePlaylistSong(
                playlistId = playlistId,
                onlineSongId = song.id,
                platform = song.platform,
                name = song.name,
                artist = song.artist,
                album = song.album,
                orderIndex = order
            )
        )
        // Same restamp as for local songs, skipped when the playlist lookup returns null.
        playlistDao.getPlaylistById(playlistId)?.let {
            playlistDao.updatePlaylist(it.copy(updatedAt = System.currentTimeMillis()))
        }
    }

    suspend fun removeOnlineSongFromPlaylist(playlistId: Long, songId: String, platform: String) {
        // Online entries are matched by song id plus platform, so the same id on two platforms
        // counts as two different entries.
        playlistDao.removeOnlineSongFromPlaylist(playlistId, songId, platform)
    }

    suspend fun isOnlineSongInPlaylist(playlistId: Long, songId: String, platform: String): Boolean =
        playlistDao.isOnlineSongInPlaylist(playlistId, songId, platform)

    /**
     * Counts only online entries. Local entries in the same playlist are counted separately by
     * getLocalSongCount.
     */
    suspend fun getOnlineSongCount(playlistId: Long): Int =
        playlistDao.getOnlineSongCount(playlistId)
}
