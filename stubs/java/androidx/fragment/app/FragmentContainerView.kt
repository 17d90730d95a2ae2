// Stand-in for androidx.fragment.app.FragmentContainerView (the fragment library, not served here): a
// FrameLayout that creates the fragment its android:name names and attaches it inside itself.
package androidx.fragment.app

import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The library throws when a view naming a fragment has no android:id; this stub needs none.
 */
class FragmentContainerView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    init {
        attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "name")?.let { name ->
            var host = context
            while (host !is FragmentActivity) host = (host as ContextWrapper).baseContext
            val fragment = Class.forName(name).getDeclaredConstructor().newInstance() as Fragment
            fragment.onInflate(context, attrs, null)
            host.supportFragmentManager.add(fragment, this)
        }
    }
}
