/*
 * Draws a single row for the current song: a tinted music-note icon on the left and, beside it,
 * the song's name above its artist. Being a composable function type, an instance can be passed
 * wherever a @Composable () -> Unit slot is expected.
 */
package com.pelnotra.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pelnotra.app.data.entity.OnlineSong
import com.pelnotra.app.ui.theme.AppleMusicRed

internal class PerSongSongRowContent(
    private val currentSong: OnlineSong
) : @Composable () -> Unit {

    /**
     * Row padding is 12dp on every side, and the icon's contentDescription is null, so
     * accessibility services skip it.
     */
    @Composable
    override fun invoke() {
        // Song info row
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Music icon
            Icon(
                imageVector = Icons.Default.MusicNote,
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = AppleMusicRed
            )

            // A fixed 12dp gap separates the 40dp icon from the text column.
            Spacer(modifier = Modifier.width(12.dp))

            // Song info
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The column's weight(1f) gives it all the width left after the 40dp icon and the
                // 12dp gap, so these single-line texts end in an ellipsis rather than overflowing
                // the row.
                Text(
                    text = currentSong.name,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // The artist line is smaller (14sp) and uses onSurfaceVariant, so it reads as
                // secondary to the name.
                Text(
                    text = currentSong.artist,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}
