package handlers;

import com.pelnotra.app.ui.fragments.ArtistsFragment;

/** ArtistsFragment's view model producers (see SongsSelectionHandler). */
public final class ArtistsClickListener extends SongsSelectionHandler {
    public ArtistsClickListener(ArtistsFragment fragment, int mode) {
        super(fragment, mode);
    }
}
