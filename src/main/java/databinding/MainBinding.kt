package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelnotra.app.R
import com.pelnotra.app.data.entity.Song

/** The binding of MainActivity's layout (main): the bottom bar and the included player card. */
class MainBinding(val root: ConstraintLayout, val bottomNavigation: BottomNavigationView, val content: ContentMainBinding) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): MainBinding {
            // Inflated with no parent, so the root has no layout params until it is attached.
            val root = inflater.inflate(R.layout.main, null, false) as ConstraintLayout
            // requireViewById throws when an id is missing, so a layout without these ids fails
            // here rather than at first use.
            return MainBinding(root, root.requireViewById(R.id.bottom_navigation), ContentMainBinding(root.requireViewById(R.id.content)))
        }
    }
}

/**
 * The binding of content_main, the player card, with its variables: the card shows while there is a
 * current track, with its title, the play state and the progress (percent).
 */
class ContentMainBinding(root: View) {
    val card: CardView = root.requireViewById(R.id.card)
    val title: TextView = root.requireViewById(R.id.title)
    val previousButton: View = root.requireViewById(R.id.previous_button)
    val nextButton: View = root.requireViewById(R.id.next_button)
    private val playState: ImageView = root.requireViewById(R.id.play_state)
    private val progressBar: ProgressBar = root.requireViewById(R.id.progress)

    var currentTrack: Song? = null
        set(track) {
            field = track
            // A null track hides the card with GONE, so it takes no space, and the title is
            // cleared.
            card.visibility = if (track == null) View.GONE else View.VISIBLE
            // For example, title "Intro" and artist "Band" give "Intro · Band".
            title.text = track?.let { "${it.title} · ${it.artist}" }
        }

    var playing = false
        set(value) {
            field = value
            playState.setImageResource(if (value) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
        }

    /**
     * Expected in percent, 0 to 100, matching LibraryViewModel.currentProgress.
     */
    var progress = 0
        set(value) {
            field = value
            progressBar.progress = value
        }
}
