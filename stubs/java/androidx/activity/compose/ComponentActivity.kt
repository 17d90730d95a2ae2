// Stand-in for AndroidX activity-compose's ComponentActivity.setContent (not served here), a renderer
// stand-in: the content is composed in a ContentScene, an offscreen Compose scene sized to the
// activity's window and kept in ComponentActivity.scene, with the activity as LocalContext, lifecycle
// and ViewModel store owner and, as LocalView, the View that stands for the content in the window.
package androidx.activity.compose

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.asComposeCanvas
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.PlatformContext
import androidx.compose.ui.platform.WindowInfo
import androidx.compose.ui.scene.CanvasLayersComposeScene
import androidx.compose.ui.scene.ComposeSceneContext
import androidx.compose.ui.semantics.SemanticsOwner
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import org.jetbrains.skia.Image
import org.jetbrains.skia.Surface

/**
 * Each call makes a new View and scene, losing the old composition's state. The library's
 * setContent reuses an existing ComposeView.
 */
fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    val view = View(this)
    setContentView(view)
    val metrics = resources.displayMetrics
    scene?.close()
    scene = ContentScene(metrics.widthPixels, metrics.heightPixels, Density(metrics.density, resources.configuration.fontScale)) {
        CompositionLocalProvider(
            LocalContext provides this,
            LocalView provides view,
            LocalLifecycleOwner provides this,
            LocalViewModelStoreOwner provides this,
            content = content
        )
    }
}

/**
 * Composes [content] offscreen in a window of [width] x [height] pixels: render draws a frame at a
 * given time, pointer events go in as on a screen, and semanticsOwners (the window and each dialog
 * or popup over it) tell what is shown where.
 */
@OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
class ContentScene(width: Int, height: Int, density: Density, content: @Composable () -> Unit) {
    val semanticsOwners = mutableListOf<SemanticsOwner>()
    private val surface = Surface.makeRasterN32Premul(width, height)
    private val platformContext = object : PlatformContext by PlatformContext.Empty {
        override val windowInfo = object : WindowInfo {
            override val isWindowFocused = true
            override val containerSize = IntSize(width, height)
        }
        override val semanticsOwnerListener = object : PlatformContext.SemanticsOwnerListener {
            override fun onSemanticsOwnerAppended(semanticsOwner: SemanticsOwner) { semanticsOwners += semanticsOwner }
            override fun onSemanticsOwnerRemoved(semanticsOwner: SemanticsOwner) { semanticsOwners -= semanticsOwner }
            override fun onSemanticsChange(semanticsOwner: SemanticsOwner) = Unit
            override fun onLayoutChange(semanticsOwner: SemanticsOwner, semanticsNodeId: Int) = Unit
        }
    }
    private val scene = MainThreadSnapshots.let { CanvasLayersComposeScene(
        density = density,
        size = IntSize(width, height),
        composeSceneContext = object : ComposeSceneContext { override val platformContext get() = this@ContentScene.platformContext }
    ).also { it.setContent(content) } }

    fun render(nanoTime: Long): Image {
        surface.canvas.clear(0)
        scene.render(surface.canvas.asComposeCanvas(), nanoTime)
        return surface.makeImageSnapshot()
    }

    fun sendPointerEvent(eventType: PointerEventType, position: Offset) = scene.sendPointerEvent(eventType, position)

    fun close() = scene.close()
}

/**
 * On Android, Compose sends the global snapshot's changes on the main thread. Compose for Desktop
 * sends them on the AWT event thread, which would race the main thread that runs the app here, so
 * this takes that job over (before the first scene starts Desktop's own) on the main looper.
 */
private object MainThreadSnapshots {
    private val sendApplyNotifications = Runnable { Snapshot.sendApplyNotifications() }

    init {
        val manager = Class.forName("androidx.compose.ui.platform.GlobalSnapshotManager").getDeclaredField("globalSnapshotManager\$VolatileWrapper\$atomicfu\$private")
            .apply { isAccessible = true }.get(null)
        manager.javaClass.getDeclaredField("started\$volatile").apply { isAccessible = true }.setInt(manager, 1)
        val handler = Handler(Looper.getMainLooper())
        Snapshot.registerGlobalWriteObserver {
            handler.removeCallbacks(sendApplyNotifications)
            handler.post(sendApplyNotifications)
        }
    }
}
