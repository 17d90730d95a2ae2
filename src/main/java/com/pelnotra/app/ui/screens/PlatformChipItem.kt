/*
 * Draws one filter chip for each list position so the user can pick a music platform, as an object
 * that a lazy list calls with its item scope and an index. The constructor fixes the platform
 * array, the current selection and the change callback for every call. Each call looks up the
 * platform at the index, compares it with the selection, and draws a chip whose click passes that
 * platform back to the callback.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelnotra.app.data.entity.MusicPlatform
import com.pelnotra.app.ui.theme.AppleMusicRed

class PlatformChipItem(
    private val items: Array<MusicPlatform>,
    private val selectedPlatform: MusicPlatform,
    private val onPlatformChange: (MusicPlatform) -> Unit
) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        // Indexing throws if index is outside items.
        val platform = items[index]
        // This one comparison sets the chip's selected state, the check icon and the red selected
        // colors; because the field is fixed, a new selection needs a new instance.
        val selected = platform == selectedPlatform
        // The click lambda is remembered with platform and callback as keys, so it is rebuilt only
        // when either of them changes.
        FilterChip(
            selected = selected,
            onClick = remember(platform, onPlatformChange) { { onPlatformChange(platform) } },
            label = { 
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        CloudSourceManager.getPlatformName(platform),
                        style = MaterialTheme.typography.labelMedium
                    )
                    // A 12dp lock follows the name, after a 3dp gap, whenever CloudSourceManager
                    // reports the platform as not authenticated.
                    if (!CloudSourceManager.isPlatformAuthenticated(platform)) {
                        Spacer(modifier = Modifier.width(3.dp))
                        Icon(Icons.Default.Lock, null, Modifier.size(12.dp))
                    }
                }
            },
            leadingIcon = if (selected) {{ Icon(Icons.Default.Check, null, Modifier.size(16.dp))}} else null,
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = AppleMusicRed.copy(alpha = 0.2f),
                selectedLabelColor = AppleMusicRed,
                selectedLeadingIconColor = AppleMusicRed
            )
        )
    }
}
