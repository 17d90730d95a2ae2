package handlers;

import adapters.SongsAdapter;

import com.pelnotra.app.data.entity.Song;
import com.pelnotra.app.ui.fragments.SongsFragment;

import delegate.FragmentSongsBinding;

import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import viewmodel.LibraryViewModel;

/**
 * SongsFragment's handlers. As observers: mode 0 the songs and mode 1 the songs that match the search
 * go to the list, mode 2 the selection goes to the count and the list. Mode 3 takes the list's taps:
 * a tap plays the song, a long press (or any tap while songs are selected) selects or unselects it.
 */
public final class SongsItemHandler implements Function1<Object, Unit>, Function2<Object, Object, Unit> {
    public final SongsFragment fragment;
    public final int mode;

    public SongsItemHandler(SongsFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final Unit invoke(Object value) {
        SongsAdapter adapter = fragment.songsAdapter;
        // Modes 0 and 1 both replace the whole list, so the list shows whichever of the two
        // observed values arrived last.
        if (mode == 2) {
            Collection<Song> selected = (Collection<Song>) value;
            FragmentSongsBinding binding = fragment._binding;
            // Once the view is gone the count is skipped, but the adapter still gets the
            // selection. For example, three songs give "3 selected".
            if (binding != null) {
                binding.selectedCount.setText(selected.size() + " selected");
            }
            adapter.setSelection(selected);
        } else {
            adapter.submitList((List<Song>) value);
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Unit invoke(Object song, Object longPress) {
        LibraryViewModel viewModel = (LibraryViewModel) fragment.viewModel.getValue();
        Collection<Song> selected = viewModel.selectedSongs.getValue();
        // While any song is selected, a plain tap toggles too, so selecting goes on until the set
        // is empty. A null set counts as empty.
        if ((Boolean) longPress || (selected != null && !selected.isEmpty())) {
            viewModel.toggleSelection((Song) song);
        } else {
            viewModel.play((Song) song);
        }
        return Unit.INSTANCE;
    }
}
