/*
 * Walks the View-based program from the splash into the main screen in one Robolectric run with
 * native graphics. Five songs go into the fake MediaStore provider, and the main looper is
 * advanced past the splash delay. MainActivity is then built from the intent the splash started,
 * and its permission request is answered with grants. A real-time poll waits for the view model's
 * artists before the texts are printed and the decor view is drawn into a bitmap.
 */
package com.pelnotra.app.ui.activities

import android.app.Activity
import android.content.ContentValues
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.MediaStore.Audio.Media
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelnotra.app.data.repository.MusicRepositoryTest
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start of the View-based library program (see the README): SplashActivity on Robolectric, over a
 * device whose MediaStore holds a few songs; past the splash, MainActivity asks for its permissions
 * and they are granted. Prints the texts each screen shows and saves the screen reached as a PNG
 * (target/library.png). Not a test: surefire's default names leave it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LibraryStart {
    private val app = RuntimeEnvironment.getApplication()
    private val looper = shadowOf(Looper.getMainLooper())

    @Test
    fun start() {
        // This must come before the inserts, because it puts the fake provider under the "media"
        // authority that Media.EXTERNAL_CONTENT_URI resolves to.
        Robolectric.setupContentProvider(MusicRepositoryTest.FakeMediaStore::class.java, "media")
        listOf("Morning Light|Ana Sol|Daybreak", "River Song|Ana Sol|Daybreak", "Night Drive|The Lamps|City",
            "Paper Boats|Milo Reed|Harbour", "Slow Rain|The Lamps|City").forEachIndexed { i, row ->
            val (title, artist, album) = row.split('|')
            app.contentResolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(Media.DATA, "/storage/emulated/0/Music/$title.mp3"); put(Media.TITLE, title); put(Media.ARTIST, artist)
                // ALBUM_ID is the album name's hash, so songs of one album share it. Durations
                // step by 20 s per row, from 150000 ms for the first row up to 230000 ms for the
                // fifth.
                put(Media.ALBUM, album); put(Media.ALBUM_ID, album.hashCode().toLong()); put(Media.DURATION, 150000L + 20000L * i)
                put(Media.DATE_ADDED, 0); put(Media.SIZE, 1)
            })
        }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        show(splash)
        // Advancing the clock lets the splash's delayed launch of MainActivity run, so
        // nextStartedActivity below is set.
        looper.idleFor(Duration.ofMillis(2300))
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get() as MainActivity
        val request = shadowOf(main).lastRequestedPermission
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // The grants are recorded in the shadow first, so later permission checks pass too. The
        // callback then gets one PERMISSION_GRANTED per requested permission.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PERMISSION_GRANTED })
        val end = System.currentTimeMillis() + 20000
        // The library loads off the main thread, so this sleeps, runs whatever was posted to the
        // looper, and stops once artists exist or 20 s pass.
        while (main.viewModel.artists.value.isNullOrEmpty() && System.currentTimeMillis() < end) { Thread.sleep(10); looper.idle() }
        show(main)
        val root = main.window.decorView
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        File("target/library.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/library.png")
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { println(it) }
    }

    /**
     * Works depth first, dropping a hidden view together with its whole subtree and keeping only
     * non-blank TextView texts.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
