// Stand-in for androidx.navigation.NavController (navigation-runtime, not served here for Views; the
// desktop navigation jar that Compose uses already holds a NavController in androidx.navigation, so this
// one lives beside NavHostFragment). It reads a graph of <fragment> and <activity> destinations:
// navigating to a fragment replaces the one shown in the host, navigating to an activity starts it.
package androidx.navigation.fragment

import android.content.Intent
import android.content.res.XmlResourceParser
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class NavController internal constructor(private val activity: FragmentActivity, private val host: ViewGroup, graphId: Int) {
    private val destinations = HashMap<Int, Pair<String, String>>()
    private val listeners = ArrayList<(Int) -> Unit>()
    private var shown: Fragment? = null
    internal var startDestinationId = 0
    var currentDestinationId = 0
        private set

    init {
        val parser = activity.resources.getXml(graphId)
        while (parser.next() != XmlResourceParser.END_DOCUMENT) {
            if (parser.eventType != XmlResourceParser.START_TAG) continue
            if (parser.name == "navigation") startDestinationId = parser.reference("startDestination")
            else destinations[parser.reference("id")] = parser.name to parser.getAttributeValue(ANDROID, "name")
        }
    }

    fun navigate(resId: Int) {
        val (kind, className) = destinations[resId]
            ?: throw IllegalArgumentException("Navigation destination ${activity.resources.getResourceName(resId)} is unknown to this NavController")
        if (kind == "activity") return activity.startActivity(Intent().setClassName(activity, className))
        // There is no back stack: the shown fragment is removed, while the library keeps it on the
        // back stack.
        shown?.let { activity.supportFragmentManager.remove(it) }
        val fragment = Class.forName(className).getDeclaredConstructor().newInstance() as Fragment
        shown = fragment
        activity.supportFragmentManager.add(fragment, host)
        currentDestinationId = resId
        listeners.forEach { it(resId) }
    }

    internal fun addOnDestinationChangedListener(listener: (Int) -> Unit) {
        listeners += listener
        if (currentDestinationId != 0) listener(currentDestinationId)
    }

    private fun XmlResourceParser.reference(name: String): Int =
        (0 until attributeCount).firstOrNull { getAttributeName(it) == name }?.let { getAttributeResourceValue(it, 0) } ?: 0

    private companion object {
        const val ANDROID = "http://schemas.android.com/apk/res/android"
    }
}
