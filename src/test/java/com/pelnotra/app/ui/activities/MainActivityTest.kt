/*
 * Exercises MainActivity over three MediaStore songs. Each test inserts them into the fake
 * provider and starts the activity with or without both permissions already granted. It then
 * drives the activity by clicks, typed search text and bottom-navigation changes, and reads back
 * the laid-out rows, toasts and view-model lists. Loading runs off the main thread, so waits poll
 * the view model while pumping the main looper. Idling with a time moves the looper clock, which
 * playback progress needs.
 */
package com.pelnotra.app.ui.activities

import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.READ_MEDIA_AUDIO
import android.content.ContentValues
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import android.provider.MediaStore.Audio.Media
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.pelnotra.app.R
import com.pelnotra.app.data.repository.MusicRepositoryTest
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The View-based library program from MainActivity on, over a library of three songs in MediaStore. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun library() {
        Robolectric.setupContentProvider(MusicRepositoryTest.FakeMediaStore::class.java, "media")
        // Two of the three songs share the artist Alice and the album First. ALBUM_ID is the album
        // name's length, 5 for First and 6 for Second, which gives the two albums distinct ids.
        // Durations are 180000 ms plus the index, so each shows as 3:00.
        listOf(Triple("Blue Road", "Alice", "First"), Triple("Cold Sea", "Bob", "Second"), Triple("Amber", "Alice", "First"))
            .forEachIndexed { i, (title, artist, album) ->
                app.contentResolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                    put(Media.DATA, "/music/$title.mp3"); put(Media.TITLE, title); put(Media.ARTIST, artist); put(Media.ALBUM, album)
                    put(Media.ALBUM_ID, album.length.toLong()); put(Media.DURATION, 180000L + i); put(Media.DATE_ADDED, 0); put(Media.SIZE, 1)
                })
            }
    }

    /**
     * With ms of zero this runs only what is already due. A larger value moves the main looper's
     * clock forward and fires delayed posts.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The library is read on IO threads: the main looper runs until [done]. */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        // After 20 s of wall time the loop gives up without failing, and the assertion that
        // follows reports the outcome.
        while (!done() && System.currentTimeMillis() < end) { Thread.sleep(10); idle() }
    }

    // Artists are the last list that a library update sets.
    private fun idleUntilListed(main: MainActivity) = idleUntil { main.viewModel.artists.value?.size == 2 }

    /** Starts MainActivity as the splash does; with [granted], both permissions are already given. */
    private fun start(granted: Boolean = true): MainActivity {
        // The grant comes before the build, so the activity's check passes during setup and it
        // reads the library without going through a request callback.
        if (granted) shadowOf(app).grantPermissions(READ_MEDIA_AUDIO, POST_NOTIFICATIONS)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { if (granted) idleUntilListed(it) }
    }

    /**
     * This walk keeps hidden and blank TextViews too, so every text view in a row holds a place in
     * the list.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns the list's child views in layout order, which are the rows laid out, not the
     * adapter's items.
     */
    private fun rows(main: MainActivity) = main.requireViewById<ViewGroup>(R.id.recyclerView).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    @Test
    fun asksForMediaAndNotificationAccessAndReadsTheLibraryOnceGranted() {
        val main = start(granted = false)
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(READ_MEDIA_AUDIO, POST_NOTIFICATIONS), request.requestedPermissions.toList())
        // Without a grant the library is not read, so the list has no rows.
        assertEquals(0, rows(main).size)

        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        idleUntilListed(main)
        // Amber sorts first by title. Its 180002 ms duration shows as 3:00.
        assertEquals(listOf("Amber", "Alice · 3:00"), texts(rows(main)[0]))
        rows(main)[0].performClick()
        assertEquals(View.VISIBLE, main.binding.content.card.visibility)
    }

    @Test
    fun aDenialShowsTheToastAndConnectsNothing() {
        val main = start(granted = false)
        val request = shadowOf(main).lastRequestedPermission
        // Only the second permission is denied, yet the toast appears and no rows load, so one
        // denial is enough to stop the library read.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
        idle()
        assertEquals("Reader and audio and notification access required", ShadowToast.getTextOfLatestToast())
        assertEquals(0, rows(main).size)
    }

    @Test
    fun songsTabListsSearchesPlaysAndSelects() {
        val main = start()
        assertEquals(listOf("Amber", "Blue Road", "Cold Sea"), rows(main).map { texts(it)[0] })
        main.requireViewById<EditText>(R.id.searchInput).setText("ali")
        // Filtering is asynchronous. "ali" keeps the two songs by Alice and drops Cold Sea by Bob.
        idleUntil { rows(main).size == 2 }
        assertEquals(listOf("Amber", "Blue Road"), rows(main).map { texts(it)[0] })

        rows(main)[1].performClick()
        idle()
        assertEquals("Blue Road · Alice", main.binding.content.title.text.toString())
        // The long click starts selection. From then on, plain clicks toggle rows in and out of
        // the selection instead of playing them, so the count goes 1, 2 and back to 1.
        rows(main)[0].performLongClick()
        rows(main)[1].performClick()
        idle()
        assertEquals("2 selected", main.requireViewById<TextView>(R.id.selectedCount).text.toString())
        rows(main)[0].performClick()
        assertEquals("1 selected", main.requireViewById<TextView>(R.id.selectedCount).text.toString())
    }

    @Test
    fun albumsArtistsAndPlaylistsTabsShowTheirListsAndCounts() {
        val main = start()
        // Setting selectedItemId switches tabs as a tap would. The texts come from the whole nav
        // host, header and count included.
        main.binding.bottomNavigation.selectedItemId = R.id.albumsFragment
        idle()
        val grid = rows(main)
        assertEquals(1, grid.size)
        assertEquals(listOf("Albums", "2 albums", "First", "Alice · 2 songs", "Second", "Bob · 1 songs"), texts(main.requireViewById<View>(R.id.nav_host_fragment)))

        // This clicks the bar's child view at index 2, and the assertion after it shows the
        // Artists page.
        main.requireViewById<View>(R.id.bottom_navigation).let { bar -> (bar as ViewGroup).getChildAt(2).performClick() }
        idle()
        assertEquals(listOf("Artists", "2 artists", "Alice", "2 songs · 1 albums", "Bob", "1 songs · 1 albums"), texts(main.requireViewById<View>(R.id.nav_host_fragment)))

        main.binding.bottomNavigation.selectedItemId = R.id.playlistsFragment
        assertEquals(listOf("Playlists", "0 playlists"), texts(main.requireViewById<View>(R.id.nav_host_fragment)))
    }

    @Test
    fun miniPlayerShowsTheSongAndProgressMovesInTheQueueAndOpensThePlayer() {
        val main = start()
        val content = main.binding.content
        assertEquals(View.GONE, content.card.visibility)
        content.nextButton.performClick()
        // With nothing playing, the card stays GONE and next only raises a toast.
        assertEquals("Unable to next", ShadowToast.getTextOfLatestToast())

        rows(main)[0].performClick()
        // 91 s of looper time is about half of Amber's 180002 ms, so the progress bar reads 50.
        idle(91000)
        assertEquals("Amber · Alice", content.title.text.toString())
        assertEquals(50, main.requireViewById<android.widget.ProgressBar>(R.id.progress).progress)
        // Next moves from Amber to Blue Road in list order, and previous returns to Amber.
        content.nextButton.performClick()
        idle()
        assertEquals("Blue Road · Alice", content.title.text.toString())
        content.previousButton.performClick()
        idle()
        assertEquals("Amber · Alice", content.title.text.toString())

        content.card.performClick()
        // Robolectric records the started intent rather than running PlayerActivity.
        assertEquals(PlayerActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }
}
