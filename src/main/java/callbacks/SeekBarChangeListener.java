package callbacks;

import android.widget.SeekBar;

import com.pelnotra.app.ui.activities.PlayerActivity;

/** While the seek bar is dragged the position follows it no more and the time shows; on release it seeks. */
public final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final PlayerActivity activity;

    public SeekBarChangeListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // While set, position updates leave the thumb alone, so it stays under the finger.
        activity.isSeeking = true;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser leaves out progress set by playback position updates.
        if (fromUser) {
            activity.binding.txtTime.setText(PlayerActivity.formatTime(progress));
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks once, on release, not on each drag step.
        activity.getViewModel().seekTo(seekBar.getProgress());
        activity.binding.txtTime.setText("");
        activity.isSeeking = false;
    }
}
