// Stand-in for androidx.fragment.app.Fragment, FragmentManager and FragmentActivity (the fragment library,
// not served here): a fragment is attached by adding the view it creates to its container, and detached
// by removing it; its view has a lifecycle that is resumed after onViewCreated and destroyed before
// onDestroyView.
package androidx.fragment.app

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

open class Fragment {
    private var host: FragmentActivity? = null
    private var viewOwner: ViewOwner? = null
    var view: View? = null
        private set

    open fun onInflate(context: Context, attrs: AttributeSet, savedInstanceState: Bundle?) {}
    open fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = null
    open fun onViewCreated(view: View, savedInstanceState: Bundle?) {}
    open fun onDestroyView() {}

    fun requireActivity(): FragmentActivity = host ?: throw IllegalStateException("Fragment $this not attached to an activity.")
    fun requireContext(): Context = requireActivity()
    open fun getViewLifecycleOwner(): LifecycleOwner =
        viewOwner ?: throw IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null")

    internal fun attach(activity: FragmentActivity, container: ViewGroup) {
        host = activity
        val owner = ViewOwner().also { viewOwner = it }
        // Here the view lifecycle owner exists even when onCreateView returns null, so
        // getViewLifecycleOwner returns one left in INITIALIZED; the library keeps none in that
        // case and throws.
        val created = onCreateView(activity.layoutInflater, container, null) ?: return
        view = created
        container.addView(created)
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        onViewCreated(created, null)
        // The view lifecycle then stays RESUMED until detach, whatever the activity does; in the
        // library it follows the fragment's and the host's lifecycle.
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    internal fun detach() {
        viewOwner?.registry?.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        onDestroyView()
        (view?.parent as? ViewGroup)?.removeView(view)
        view = null
        viewOwner = null
    }

    private class ViewOwner : LifecycleOwner {
        val registry = LifecycleRegistry.createUnsafe(this)
        override val lifecycle: Lifecycle get() = registry
    }
}

class FragmentManager internal constructor(private val activity: FragmentActivity) {
    private val added = ArrayList<Pair<Fragment, ViewGroup>>()

    fun findFragmentById(id: Int): Fragment? = added.lastOrNull { it.second.id == id }?.first

    internal fun add(fragment: Fragment, container: ViewGroup) {
        added += fragment to container
        fragment.attach(activity, container)
    }

    internal fun remove(fragment: Fragment) {
        added.removeAll { it.first === fragment }
        fragment.detach()
    }
}

open class FragmentActivity : ComponentActivity() {
    val supportFragmentManager = FragmentManager(this)
}
