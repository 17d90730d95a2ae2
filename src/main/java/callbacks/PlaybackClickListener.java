/*
 * Routes each PlayerActivity button to an action on the activity's LibraryViewModel, with mode
 * choosing the action, so one class serves every button. The view model is fetched on each click
 * rather than held.
 */
package callbacks;

import android.content.Intent;
import android.view.View;

import com.pelnotra.app.data.entity.Song;
import com.pelnotra.app.ui.activities.PlayerActivity;

import viewmodel.LibraryViewModel;

/**
 * PlayerActivity's buttons: mode 0 adds the song to the library or takes it out, 1 previous, 2 play or
 * pause, 3 turns repeat on or off, 4 shares the song, 5 goes to the next repeat mode, 6 next.
 */
public final class PlaybackClickListener implements View.OnClickListener {
    public final PlayerActivity activity;
    public final int mode;

    public PlaybackClickListener(PlayerActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        LibraryViewModel viewModel = activity.getViewModel();
        switch (mode) {
            case 0:
                viewModel.toggleLibrary();
                break;
            case 1:
                viewModel.prev();
                break;
            case 2:
                viewModel.togglePlayPause();
                break;
            case 3:
                viewModel.toggleRepeat();
                break;
            case 4:
                // With no current song, sharing does nothing; otherwise the chooser lets the user
                // pick which app receives the plain text "title - artist".
                Song song = viewModel.currentSong.getValue();
                if (song != null) {
                    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, song.getTitle() + " - " + song.getArtist());
                    activity.startActivity(Intent.createChooser(send, "Share"));
                }
                break;
            case 5:
                viewModel.cycleRepeatMode();
                break;
            // Any mode outside 0 to 5 lands here, not only 6.
            default:
                viewModel.next();
                break;
        }
    }
}
