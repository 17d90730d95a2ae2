/*
 * Ties the activity view model producers to AlbumsFragment, so that tab shares its activity's view
 * model.
 */
package handlers;

import com.pelnotra.app.ui.fragments.AlbumsFragment;

/** AlbumsFragment's view model producers (see ActivityViewModelProducer). */
public final class AlbumsViewModelProducer extends ActivityViewModelProducer {
    public AlbumsViewModelProducer(AlbumsFragment fragment, int mode) {
        super(fragment, mode);
    }
}
