/*
 * Starts MainActivity under Robolectric and drives its Compose UI through SceneDriver by visible
 * text and content descriptions, checking both the screen and the view model state behind it. Each
 * test gets a fresh activity from start(). Songs are empty files in a temporary folder, each
 * optionally paired with a same-named .lrc lyrics file. The fixed screen size sets the layout, and
 * DeviceEqualizerShadow gives the equalizer five bands with a ±15 dB range, which the band slider
 * and preset checks rely on.
 */
package com.pelnotra.app.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.font.FontWeight
import com.pelnotra.app.data.entity.Song
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceEqualizerShadow::class], qualifiers = "w360dp-h640dp")
class ComposePlayerTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var activity: MainActivity
    private lateinit var ui: SceneDriver
    /**
     * Read through the activity on each access, because the activity is only assigned in start().
     */
    private val controller get() = activity.viewModel.playerController

    @Before fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ui = SceneDriver(activity)
    }

    private fun song(id: Long, title: String, lyrics: String? = null): Song {
        // The file is named after the title, so titles must differ within one test.
        val file = folder.newFile("$title.mp3")
        // The lyrics file sits beside the song with the same base name and a .lrc extension.
        lyrics?.let { File(file.parentFile, "$title.lrc").writeText(it) }
        return Song(id, title, "Artist $id", "Album", 1, 60_000, file.path, 0, 0)
    }

    /** Plays the songs as a queue from the first and opens Now playing through the mini player. */
    private fun playAndOpen(vararg songs: Song) {
        // The mini player's cover label is absent until a song plays; after advance() it appears
        // and clicking it opens Now playing.
        assertFalse(ui.has("专辑封面"))
        activity.viewModel.playSong(songs[0], songs.toList())
        ui.advance().click("专辑封面")
    }

    @Test fun bottomBarSwitchesBetweenTheFiveTabs() {
        for (tab in listOf("搜索", "在线", "歌单", "设置", "音乐库")) {
            ui.click(tab)
            // The clickable node of each tab must report Selected right after it is clicked.
            assertTrue(tab, ui.node(tab, SemanticsActions.OnClick).config[SemanticsProperties.Selected])
        }
    }

    @Test fun miniPlayerShowsThePlayingSongAndOpensNowPlaying() {
        playAndOpen(song(1, "First"), song(2, "Second"))
        assertTrue(ui.has("正在播放") && ui.has("First") && ui.has("Artist 1"))
        ui.click("返回")
        assertTrue(ui.has("专辑封面") && !ui.has("正在播放"))
    }

    @Test fun nowPlayingPausesSkipsAndPlaysFromTheQueueUntilCleared() {
        playAndOpen(song(1, "First"), song(2, "Second"), song(3, "Third"))
        ui.click("暂停")
        assertFalse(controller.isPlaying.value)
        ui.click("播放").click("下一首")
        assertTrue(controller.isPlaying.value && ui.has("Second"))
        ui.click("上一首")
        assertTrue(ui.has("First"))
        // Queue rows are labelled "title - artist", so this plays the third song.
        ui.click("播放队列").click("Third - Artist 3")
        assertEquals("Third", controller.currentSong.value?.title)
        ui.click("清空队列")
        // Clearing the queue brings its count to 0 and shows the not-playing label.
        assertTrue(ui.has("播放队列 (0)") && ui.has("未在播放"))
    }

    @Test fun theHighlightedLyricLineFollowsThePosition() {
        // The lines start at 0 s, 5 s and 10 s.
        playAndOpen(song(1, "First", "[00:00.00]Line one\n[00:05.00]Line two\n[00:10.00]Line three"))
        // waitFor covers lyrics that finish loading off the main thread; at 1 s the first line is
        // current and drawn bold.
        ui.waitFor("Line one").advance(1000)
        assertEquals(FontWeight.Bold, ui.style("Line one").fontWeight)
        // At 6 s the second line is current and bold, while the first line drops to SemiBold.
        ui.advance(5000)
        assertEquals(FontWeight.Bold, ui.style("Line two").fontWeight)
        assertEquals(FontWeight.SemiBold, ui.style("Line one").fontWeight)
    }

    @Test fun sleepTimerRefusesZeroOrBlankMinutesAndIsSetAndCancelled() {
        playAndOpen(song(1, "First"))
        ui.click("定时关闭").click("自定义")
        // Both "0" and an empty field are refused: the preset list ("15 分钟") stays open and no
        // timer starts.
        for (refused in listOf("0", "")) {
            ui.type("分钟", refused).click("确定")
            assertTrue(ui.has("15 分钟"))
            assertEquals(0L, controller.sleepTimerRemaining.value)
        }
        ui.type("分钟", "20").click("确定")
        assertFalse(ui.has("15 分钟"))
        // The range allows up to a minute to pass between setting and reading, so 20 minutes may
        // read a little less.
        assertTrue(controller.sleepTimerRemaining.value in 19 * 60_000L..20 * 60_000L)
        ui.click("定时关闭").click("取消倒计时")
        assertFalse(ui.has("剩余时间"))
        assertEquals(0L, controller.sleepTimerRemaining.value)
        // A preset button starts a 30-minute timer at once, with no input field.
        ui.click("30 分钟")
        assertTrue(controller.sleepTimerRemaining.value in 29 * 60_000L..30 * 60_000L)
    }

    @Test fun equalizerChangesABandAndAppliesSavesAndDeletesPresets() {
        playAndOpen(song(1, "First"))
        val equalizer = activity.viewModel.equalizerManager
        ui.click("均衡器").click("启用均衡器")
        assertTrue(equalizer.isEnabled.value)
        // The slider is labelled by its band's frequency; 230 Hz is band index 1 under the shadow,
        // and 700 is in millibels.
        ui.slide("230Hz", 700f)
        assertEquals(700, equalizer.bandLevels.value[1])
        ui.click("低音增强")
        // The preset replaces all five levels, including the 700 just set on band 1.
        assertEquals(listOf(600, 400, 0, 0, 0), equalizer.bandLevels.value)
        // Scrolls the row holding the preset chips 5000 px sideways so the save entry can be
        // reached.
        ui.scroll("低音增强", 5000f, 0f).click("保存预设").type("预设名称", "Mine").click("保存")
        assertTrue(ui.has("Mine"))
        ui.click("删除预设").click("删除")
        assertFalse(ui.has("Mine"))
        // The manager holds no custom preset after the deletion, not just an empty screen.
        assertTrue(equalizer.presets.value.none { it.isCustom })
        ui.click("返回")
        assertTrue(ui.has("正在播放"))
    }
}
