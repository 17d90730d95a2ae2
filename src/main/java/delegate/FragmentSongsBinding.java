/*
 * Holds the Songs tab's views as final fields, each set once by the constructor. The handlers
 * reach these views through the fragment's binding: the search button and the text watcher read
 * the search input to filter the list, and the selection observer writes the selected count and
 * updates the list.
 */
package delegate;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/** The views of fragment_songs. */
public final class FragmentSongsBinding {
    public final ConstraintLayout root;
    public final LinearLayout addPlaylistButton;
    public final EditText searchInput;
    public final ImageView searchButton;
    public final RecyclerView recyclerView;
    public final TextView selectedCount;

    public FragmentSongsBinding(ConstraintLayout root, LinearLayout addPlaylistButton, EditText searchInput, ImageView searchButton,
            RecyclerView recyclerView, TextView selectedCount) {
        this.root = root;
        this.addPlaylistButton = addPlaylistButton;
        this.searchInput = searchInput;
        this.searchButton = searchButton;
        this.recyclerView = recyclerView;
        this.selectedCount = selectedCount;
    }
}
