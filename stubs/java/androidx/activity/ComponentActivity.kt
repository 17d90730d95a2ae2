// Stand-in for AndroidX activity's androidx.activity.ComponentActivity (not served here): an Activity
// that is the lifecycle and ViewModel store owner of its Compose content. `scene` holds that content
// as the renderer stand-in of androidx.activity.compose.setContent composes it, so a run or a test can
// render it and send it pointer and key events.
package androidx.activity

import android.app.Activity
import android.os.Bundle
import androidx.activity.compose.ContentScene
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

open class ComponentActivity : Activity(), LifecycleOwner, ViewModelStoreOwner {
    private val registry = LifecycleRegistry.createUnsafe(this)
    override val lifecycle: Lifecycle get() = registry
    override val viewModelStore = ViewModelStore()

    /** The Compose content set by setContent, or null before it. */
    var scene: ContentScene? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() { super.onStart(); registry.handleLifecycleEvent(Lifecycle.Event.ON_START) }
    override fun onResume() { super.onResume(); registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME) }
    override fun onPause() { registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE); super.onPause() }
    override fun onStop() { registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP); super.onStop() }

    override fun onDestroy() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        scene?.close()
        if (!isChangingConfigurations) viewModelStore.clear()
        super.onDestroy()
    }
}
