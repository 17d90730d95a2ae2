// Stand-in for androidx.activity.ComponentActivity and its viewModels() (the activity library, not served
// here): an Activity that is a LifecycleOwner and ViewModelStoreOwner and runs the activity result API's
// permission requests. `scene` holds the Compose content that androidx.activity.compose.setContent's
// renderer stand-in composes, so a run or a test can render it and send it events. ViewModel, its store and its provider are the real lifecycle JVM artifacts.
package androidx.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.activity.compose.ContentScene
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import android.content.Intent
import kotlin.reflect.KClass

open class ComponentActivity : Activity(), LifecycleOwner, ViewModelStoreOwner, HasDefaultViewModelProviderFactory {
    private val registry = LifecycleRegistry.createUnsafe(this)
    private val results = ArrayList<(Intent) -> Unit>()
    override val lifecycle: Lifecycle get() = registry
    override val viewModelStore = ViewModelStore()

    /** The Compose content set by setContent, or null before it. */
    var scene: ContentScene? = null

    /** Makes a view model with its (Application) constructor, as AndroidViewModels have, else with none. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        // Only an (Application) or no-argument constructor works here. The library's default
        // factory also supplies a SavedStateHandle.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T {
            val withApp = modelClass.java.constructors.firstOrNull { it.parameterTypes.contentEquals(arrayOf(Application::class.java)) }
            return (withApp?.newInstance(application) ?: modelClass.java.getDeclaredConstructor().newInstance()) as T
        }
    }

    fun <I, O> registerForActivityResult(contract: ActivityResultContract<I, O>, callback: (O) -> Unit): ActivityResultLauncher<I> {
        val requestCode = results.size
        results += { intent -> callback(contract.parseResult(RESULT_OK, intent)) }
        return ActivityResultLauncher { input ->
            val intent = contract.createIntent(this, input)
            // Only permission contracts launch here. Other intents lack this extra and !! throws,
            // unlike the library.
            requestPermissions(intent.getStringArrayExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS)!!, requestCode)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        results.getOrNull(requestCode)?.invoke(Intent().putExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS, permissions)
            .putExtra(RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, grantResults))
    }

    override fun onCreate(savedInstanceState: Bundle?) { super.onCreate(savedInstanceState); registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE) }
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

inline fun <reified VM : ViewModel> ComponentActivity.viewModels(): Lazy<VM> =
    ViewModelLazy(VM::class, { viewModelStore }, { defaultViewModelProviderFactory }, { defaultViewModelCreationExtras })
