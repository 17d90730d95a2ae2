/*
 * Binds a song list to item_library rows and forwards taps to SongsItemHandler with a flag: false
 * for a plain click, true for a long press. submitList and setSelection each replace their
 * collection whole and redraw every row. onBindViewHolder then checks each song against the
 * current selection to choose its background.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.app.R;
import com.pelnotra.app.data.entity.Song;

import handlers.SongsItemHandler;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The Songs tab's list: a tap on a song hands it to the item handler, a long press hands it on to be
 * selected; selected songs are drawn highlighted.
 */
public final class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.Holder> {
    private final SongsItemHandler itemHandler;
    /**
     * Starts empty, so getItemCount is 0 before the first submitList; the list passed in is held
     * as given.
     */
    private List<Song> songs = Collections.emptyList();
    private Collection<Song> selection = Collections.emptySet();

    public SongsAdapter(SongsItemHandler itemHandler) {
        this.itemHandler = itemHandler;
    }

    public final void submitList(List<Song> songs) {
        this.songs = songs;
        // No diff between old and new lists is computed, so every visible row is rebound.
        notifyDataSetChanged();
    }

    public final void setSelection(Collection<Song> selection) {
        this.selection = selection;
        notifyDataSetChanged();
    }

    @Override
    public final Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_library, parent, false));
    }

    @Override
    public final void onBindViewHolder(Holder holder, int position) {
        Song song = songs.get(position);
        holder.title.setText(song.getTitle());
        holder.subtitle.setText(song.getArtist() + " · " + song.formatDuration());
        boolean selected = selection.contains(song);
        // Color 0 is fully transparent, which clears a highlight left on a recycled row; without
        // that branch a reused view could keep a stale background.
        holder.itemView.setBackgroundColor(selected ? holder.itemView.getContext().getColor(R.color.theme_highlight) : 0);
        holder.itemView.setOnClickListener(v -> itemHandler.invoke(song, false));
        holder.itemView.setOnLongClickListener(v -> {
            itemHandler.invoke(song, true);
            // Returning true consumes the long press, so no ordinary click fires after it.
            return true;
        });
    }

    @Override
    public final int getItemCount() {
        return songs.size();
    }

    /** The two lines of an item_library row. */
    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView subtitle;

        public Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.itemTitle);
            subtitle = itemView.findViewById(R.id.itemSubtitle);
        }
    }
}
