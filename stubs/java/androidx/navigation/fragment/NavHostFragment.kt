// Stand-in for androidx.navigation.fragment.NavHostFragment (navigation-fragment, not served here): hosts
// the destinations of the graph that its container's app:navGraph names (an XML resource: Debian's aapt
// knows no res/navigation folder), starting at its app:startDestination.
package androidx.navigation.fragment

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

class NavHostFragment : Fragment() {
    private var graphId = 0
    /**
     * Set only in onCreateView here; the library's is available from onCreate.
     */
    lateinit var navController: NavController
        private set

    override fun onInflate(context: Context, attrs: AttributeSet, savedInstanceState: Bundle?) {
        graphId = (0 until attrs.attributeCount).firstOrNull { attrs.getAttributeName(it) == "navGraph" }
            ?.let { attrs.getAttributeResourceValue(it, 0) } ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val frame = FrameLayout(inflater.context)
        navController = NavController(requireActivity(), frame, graphId)
        container?.tag = navController
        return frame
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = navController.navigate(navController.startDestinationId)
}
