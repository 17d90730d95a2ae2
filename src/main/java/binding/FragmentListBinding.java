/*
 * Holds the four views of fragment_list, found once by id so callers do not repeat the lookups.
 * inflate builds the tree without attaching it to parent, then casts the root and three children
 * to their expected types.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;
import com.pelnotra.app.R;

/** The views of fragment_list, the layout of the Albums, Artists and Playlists tabs. */
public final class FragmentListBinding {
    public final ConstraintLayout root;
    public final TextView titleText;
    public final TextView countText;
    public final RecyclerView recyclerView;

    public FragmentListBinding(ConstraintLayout root, TextView titleText, TextView countText, RecyclerView recyclerView) {
        this.root = root;
        this.titleText = titleText;
        this.countText = countText;
        this.recyclerView = recyclerView;
    }

    public static FragmentListBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.fragment_list, parent, false);
        // findChildViewById yields null for an absent id, so a missing view shows up later as a
        // null field; a root that is not a ConstraintLayout fails the cast here.
        return new FragmentListBinding((ConstraintLayout) root, (TextView) ViewBindings.findChildViewById(root, R.id.titleText),
                (TextView) ViewBindings.findChildViewById(root, R.id.countText), (RecyclerView) ViewBindings.findChildViewById(root, R.id.recyclerView));
    }
}
