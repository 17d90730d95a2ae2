/*
 * Ties the activity view model producers to ArtistsFragment; the mode picks the store, the
 * creation extras or the factory.
 */
package handlers;

import com.pelnotra.app.ui.fragments.ArtistsFragment;

/** ArtistsFragment's view model producers (see ActivityViewModelProducer). */
public final class ArtistsViewModelProducer extends ActivityViewModelProducer {
    public ArtistsViewModelProducer(ArtistsFragment fragment, int mode) {
        super(fragment, mode);
    }
}
