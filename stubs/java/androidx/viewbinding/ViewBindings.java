// Stand-in for androidx.viewbinding.ViewBindings (viewbinding, Android-only, not served here).
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

/** View binding lookup: the view with the given id inside one of root's children, or null. */
public final class ViewBindings {
    public static View findChildViewById(View root, int id) {
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
