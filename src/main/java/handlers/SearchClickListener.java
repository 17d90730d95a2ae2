package handlers;

import android.view.View;

import com.pelnotra.app.ui.fragments.SongsFragment;

import viewmodel.LibraryViewModel;

/** Mode 0: the search button filters the Songs tab's list by the search text. */
public final class SearchClickListener implements View.OnClickListener {
    public final int mode;
    public final SongsFragment fragment;

    public SearchClickListener(int mode, SongsFragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    /**
     * mode is not read; each click filters by the text in the box at that moment.
     */
    @Override
    public final void onClick(View view) {
        ((LibraryViewModel) fragment.viewModel.getValue()).filter(fragment._binding.searchInput.getText().toString());
    }
}
