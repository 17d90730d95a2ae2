/*
 * Shows a dialog that asks the caller which qualities a song can be downloaded in. A spinner shows
 * until the answer arrives, and then the list appears for the user to pick from. The answer is
 * held in state keyed to the song and filled by one suspend call. It is then handed, with the
 * quota flag and the callbacks, to the list content builder. QualityOptionItem draws one quality
 * as a clickable row.
 */
package com.pelnotra.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.pelnotra.app.data.entity.OnlineSong
import com.pelnotra.app.ui.theme.AppleMusicRed

/**
 * Download one song: the qualities the API offers for it, checked when the dialog opens; picking one
 * queues the download while quota remains.
 */
@Composable
fun DownloadQualityDialog(
    song: OnlineSong,
    onCheckAvailableQualities: suspend (OnlineSong) -> List<Pair<String, String>>,
    hasQuota: Boolean,
    onDownload: (String) -> Unit,
    onDismiss: () -> Unit,
    onQuotaExceeded: () -> Unit
) {
    val context = LocalContext.current
    // Null means the check has not returned yet. Keying remember on song resets the value to null
    // when a different song is passed, so the previous song's qualities are not listed under the
    // new one.
    val qualities = remember(song) { mutableStateOf<List<Pair<String, String>>?>(null) }
    // LaunchedEffect cancels any earlier check and starts again whenever song changes, so only the
    // latest song's answer is written.
    LaunchedEffect(song) { qualities.value = onCheckAvailableQualities(song) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("选择音质") },
        text = {
            Column {
                DownloadSongHeader(song)
                val available = qualities.value
                // An empty list is not null, so a song with no qualities still ends the spinner
                // and shows an empty list.
                if (available == null) {
                    CircularProgressIndicator(Modifier.padding(16.dp), color = AppleMusicRed)
                } else {
                    // heightIn caps the list at 320dp, so a long list of qualities scrolls inside
                    // the dialog instead of stretching it.
                    LazyColumn(
                        Modifier.heightIn(max = 320.dp),
                        content = DownloadQualityListContent(available, hasQuota, onDownload, context, onDismiss, onQuotaExceeded)
                    )
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}

@Composable
fun QualityOptionItem(quality: String, description: String, onClick: () -> Unit) {
    // The description is the headline and the quality string is the smaller supporting line below
    // it.
    ListItem(
        headlineContent = { Text(description) },
        modifier = Modifier.clickable(onClick = onClick),
        supportingContent = { Text(quality) }
    )
}
