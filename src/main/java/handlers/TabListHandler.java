/*
 * Shows an album or artist list in its tab as LiveData values arrive. invoke casts the value to a
 * list, picks the binding of the fragment that the mode names, writes the count line and installs
 * a fresh ItemsAdapter over the list. ItemsAdapter reuses SongsAdapter's row holder with the
 * item_library layout and fills the title and subtitle according to each item's type.
 */
package handlers;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import adapters.SongsAdapter;

import binding.FragmentListBinding;

import com.pelnotra.app.R;
import com.pelnotra.app.data.entity.Album;
import com.pelnotra.app.data.entity.Artist;
import com.pelnotra.app.ui.fragments.AlbumsFragment;
import com.pelnotra.app.ui.fragments.ArtistsFragment;

import androidx.fragment.app.Fragment;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Shows a list in its tab, with its count: mode 0 the albums in AlbumsFragment, 1 the artists in ArtistsFragment. */
public final class TabListHandler implements Function1<Object, Unit> {
    public final int mode;
    public final Fragment fragment;

    public TabListHandler(int mode, Fragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final Unit invoke(Object value) {
        List<?> items = (List<?>) value;
        // Mode 0 casts the fragment to AlbumsFragment and any other mode casts it to
        // ArtistsFragment, so a fragment of the wrong type fails with ClassCastException.
        FragmentListBinding binding = mode == 0 ? ((AlbumsFragment) fragment)._binding : ((ArtistsFragment) fragment)._binding;
        // With no binding the value is dropped, and a later value fills the tab.
        if (binding != null) {
            // For example, a list of three albums shows "3 albums".
            binding.countText.setText(items.size() + (mode == 0 ? " albums" : " artists"));
            // A new adapter on each value rebinds every row instead of diffing against the old
            // list.
            binding.recyclerView.setAdapter(new ItemsAdapter(items));
        }
        return Unit.INSTANCE;
    }

    /** An album (name; artist and song count) or an artist (name; song and album counts) a row. */
    static final class ItemsAdapter extends RecyclerView.Adapter<SongsAdapter.Holder> {
        private final List<?> items;

        ItemsAdapter(List<?> items) {
            this.items = items;
        }

        @Override
        public SongsAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SongsAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_library, parent, false));
        }

        @Override
        public void onBindViewHolder(SongsAdapter.Holder holder, int position) {
            Object item = items.get(position);
            // Anything that is not an Album is cast to Artist, so a list of any other type fails
            // here.
            if (item instanceof Album) {
                Album album = (Album) item;
                holder.title.setText(album.getName());
                holder.subtitle.setText(album.getArtist() + " · " + album.getSongCount() + " songs");
            } else {
                Artist artist = (Artist) item;
                holder.title.setText(artist.getName());
                holder.subtitle.setText(artist.getSongCount() + " songs · " + artist.getAlbumCount() + " albums");
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
