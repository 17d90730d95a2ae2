package com.pelnotra.app.ui

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.ContentScene
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Drives the Compose content that the setContent stand-in hosts in an activity's scene: finds
 * nodes by their text or content description, clicks them with the pointer, types into text
 * fields, and moves the main looper and the scene's frame clock on together.
 */
class SceneDriver(private val activity: ComponentActivity) {
    /**
     * The scene exists only once the activity has set its content; before that `!!` throws.
     */
    val scene: ContentScene get() = activity.scene!!
    private var nanos = 0L

    /**
     * The first second runs at construction, so the first composition is rendered before any
     * lookup.
     */
    init { advance() }

    /** Runs the main looper and the scene's frames [ms] milliseconds on, in frames of 100 ms. */
    fun advance(ms: Long = 1000): SceneDriver {
        var left = ms
        do {
            // Time moves in frames of at most 100 ms: advance(250) runs 100, 100 and 50. Being a
            // do-while loop, advance(0) still renders one frame without moving time.
            val step = minOf(left, 100L)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            // Frame time is the sum of the steps in nanoseconds, so the frame clock stays level
            // with the looper's time.
            nanos += step * 1_000_000
            scene.render(nanos)
            left -= step
        } while (left > 0)
        return this
    }

    /**
     * The trees are merged, so a clickable row counts its children's text as its own labels.
     */
    fun nodes(): List<SemanticsNode> = scene.semanticsOwners.flatMap { it.getAllSemanticsNodes(mergingEnabled = true) }

    private fun SemanticsNode.labels() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    /** The node showing [label] (and offering [action], if given), or null. */
    fun find(label: String, action: SemanticsPropertyKey<*>? = null): SemanticsNode? =
        nodes().firstOrNull { label in it.labels() && (action == null || action in it.config) }

    /**
     * On failure the message lists every label on screen.
     */
    fun node(label: String, action: SemanticsPropertyKey<*>? = null): SemanticsNode =
        find(label, action) ?: error("no node \"$label\" among ${nodes().flatMap { it.labels() }}")

    fun has(label: String) = find(label) != null

    /** Advances until [label] shows, for work that ends on another thread (up to 20 s of real time). */
    fun waitFor(label: String): SceneDriver {
        val until = System.currentTimeMillis() + 20000
        // When the time runs out it returns without failing; the next node() call then reports
        // what is shown.
        while (!has(label) && System.currentTimeMillis() < until) { Thread.sleep(20); advance(100) }
        return this
    }

    /** Presses and releases the pointer at the middle of the node showing [label]. */
    fun click(label: String): SceneDriver {
        val at = node(label, SemanticsActions.OnClick).boundsInWindow.center
        scene.sendPointerEvent(PointerEventType.Press, at)
        scene.sendPointerEvent(PointerEventType.Release, at)
        return advance()
    }

    /** Replaces the text of the field labelled [label]. */
    fun type(label: String, text: String): SceneDriver {
        node(label, SemanticsActions.SetText).config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        return advance()
    }

    /** Scrolls the list that holds the node showing [label] by [dx], [dy] pixels. */
    fun scroll(label: String, dx: Float, dy: Float): SceneDriver {
        var list: SemanticsNode? = node(label)
        // Climbs to the nearest ancestor that can scroll; if none can, list ends null and `!!`
        // throws.
        while (list != null && SemanticsActions.ScrollBy !in list.config) list = list.parent
        list!!.config[SemanticsActions.ScrollBy].action!!(dx, dy)
        return advance()
    }

    /** Moves the slider labelled [label] to [value]. */
    fun slide(label: String, value: Float): SceneDriver {
        node(label, SemanticsActions.SetProgress).config[SemanticsActions.SetProgress].action!!(value)
        return advance()
    }

    /** The style that the text [text] is drawn with. */
    fun style(text: String): TextStyle {
        val layouts = mutableListOf<TextLayoutResult>()
        node(text, SemanticsActions.GetTextLayoutResult).config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        // Only the first layout result counts.
        return layouts.first().layoutInput.style
    }

    /** Saves the current rendering as a PNG file. */
    fun save(path: String): SceneDriver {
        // Renders again at the current frame time without advancing.
        File(path).apply { parentFile?.mkdirs() }.writeBytes(scene.render(nanos).encodeToData()!!.bytes)
        return this
    }
}
