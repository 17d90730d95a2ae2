package handlers;

import com.pelnotra.app.ui.fragments.AlbumsFragment;

/** AlbumsFragment's view model producers (see SongsSelectionHandler). */
public final class AlbumsClickListener extends SongsSelectionHandler {
    public AlbumsClickListener(AlbumsFragment fragment, int mode) {
        super(fragment, mode);
    }
}
