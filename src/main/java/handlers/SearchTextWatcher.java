/*
 * Refilters the Songs tab as the search text changes. Only afterTextChanged acts: it hands the
 * whole text to LibraryViewModel.filter, which keeps it as the query and loads the matching songs.
 */
package handlers;

import android.text.Editable;
import android.text.TextWatcher;

import com.pelnotra.app.ui.fragments.SongsFragment;

import viewmodel.LibraryViewModel;

/** Filters the Songs tab's list as the search text changes. */
public final class SearchTextWatcher implements TextWatcher {
    public final SongsFragment fragment;

    public SearchTextWatcher(SongsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * This runs after every edit, so each keystroke starts a new search, and an emptied field
     * filters by the empty text.
     */
    @Override
    public final void afterTextChanged(Editable s) {
        ((LibraryViewModel) fragment.viewModel.getValue()).filter(s.toString());
    }
}
