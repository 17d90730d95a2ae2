/*
 * Compose dialogs for downloading online songs. BatchDownloadDialog trims the selection to the
 * remaining daily quota and offers three modes. The mode helpers check the quota through
 * quotaAllows, which reports an oversized batch before deciding. Each helper then either starts
 * the download, switches the dialog to picking one quality for all songs, or closes the dialog and
 * hands over to the per-song choice. Quality lists load asynchronously through produceState and
 * show a spinner until they arrive. PerSongDownloadDialog walks the songs one at a time, keeping
 * the current index and a count of queued songs in remembered state.
 */
package com.pelnotra.app.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.pelnotra.app.data.entity.OnlineSong
import com.pelnotra.app.ui.theme.AppleMusicRed

/**
 * The dialog's selected mode starts as null, before any of these is chosen.
 */
enum class BatchDownloadMode { AUTO_BEST, UNIFORM, PER_SONG }

/**
 * Batch download of the selected songs: automatic best quality, one quality for all (the qualities
 * the first song offers) or a quality per song. Only the first [remainingQuota] songs are handed on.
 */
@Composable
fun BatchDownloadDialog(
    songs: List<OnlineSong>,
    remainingQuota: Int,
    onCheckAvailableQualities: suspend (OnlineSong) -> List<Pair<String, String>>,
    onDownloadAutoBest: (List<OnlineSong>) -> Unit,
    onDownloadUniform: (List<OnlineSong>, String) -> Unit,
    onDownloadPerSong: (List<OnlineSong>) -> Unit,
    onQuotaExceeded: (Int, Int) -> Unit,
    onDismiss: () -> Unit
) {
    // A negative quota counts as zero. For example, quota 3 with 5 songs keeps the first 3, and
    // quota -1 keeps none.
    val allowed = songs.take(remainingQuota.coerceAtLeast(0))
    val selectedMode = remember { mutableStateOf<BatchDownloadMode?>(null) }
    // Keyed on songs, so a new list triggers a fresh check, and the value stays null until the
    // check returns. songs.first() needs at least one song.
    val qualities by produceState<List<Pair<String, String>>?>(null, songs) { value = onCheckAvailableQualities(songs.first()) }
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(16.dp)) {
            // The arguments are positional, so their order must match BatchDownloadDialogContent's
            // parameters. Every download callback receives allowed, the list trimmed to the quota,
            // while the over-quota flag compares the full list's size with the quota.
            BatchDownloadDialogContent(
                songs.size > remainingQuota, qualities == null, remainingQuota, onQuotaExceeded, songs.size, onDismiss,
                { onDownloadPerSong(allowed) }, selectedMode, { onDownloadAutoBest(allowed) }, LocalContext.current,
                qualities.orEmpty(), { onDownloadUniform(allowed, it) }, allowed
            ).Content()
        }
    }
}

@Composable
fun QuotaWarningText(remainingQuota: Int) {
    Text(
        text = "今日剩余下载额度 $remainingQuota 次，超出额度的歌曲不会下载",
        modifier = Modifier.padding(12.dp),
        color = Color(0xFFE65100),
        fontSize = 13.sp
    )
}

/**
 * A clickable card for one mode; a recommended mode gets the accent border and an extra label.
 */
@Composable
fun BatchModeOptionItem(icon: ImageVector, title: String, description: String, isRecommended: Boolean, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(1.dp, if (isRecommended) AppleMusicRed else MaterialTheme.colorScheme.outlineVariant)
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, tint = AppleMusicRed)
            Spacer(Modifier.width(12.dp))
            Column {
                Row {
                    Text(title, fontWeight = FontWeight.Medium)
                    if (isRecommended) Text("  推荐", color = AppleMusicRed, fontSize = 12.sp)
                }
                Text(description, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            }
        }
    }
}

/** True when at least one song may be downloaded; reports a batch larger than the quota either way. */
private fun quotaAllows(remainingQuota: Int, onQuotaExceeded: (Int, Int) -> Unit, songsCount: Int): Boolean {
    // The reported quota is clamped to zero. For example, quota 2 with 5 songs calls
    // onQuotaExceeded(2, 5) and returns true, while quota 0 reports (0, 5) and returns false.
    if (songsCount > remainingQuota) onQuotaExceeded(remainingQuota.coerceAtLeast(0), songsCount)
    return remainingQuota > 0
}

internal fun selectAutoBest(
    remainingQuota: Int, onQuotaExceeded: (Int, Int) -> Unit, songsCount: Int, onDismiss: () -> Unit,
    onDownloadAutoBest: () -> Unit, context: Context
) {
    // The download and toast happen only when the quota allows; the dialog closes either way.
    if (quotaAllows(remainingQuota, onQuotaExceeded, songsCount)) {
        onDownloadAutoBest()
        Toast.makeText(context, "已添加到下载中心", Toast.LENGTH_SHORT).show()
    }
    onDismiss()
}

internal fun selectUniformMode(
    remainingQuota: Int, onQuotaExceeded: (Int, Int) -> Unit, songsCount: Int, onDismiss: () -> Unit,
    selectedMode: MutableState<BatchDownloadMode?>
) {
    // With quota left, the dialog stays open and moves to the uniform quality choice; without any,
    // it simply closes.
    if (quotaAllows(remainingQuota, onQuotaExceeded, songsCount)) selectedMode.value = BatchDownloadMode.UNIFORM else onDismiss()
}

internal fun downloadPerSong(
    remainingQuota: Int, onQuotaExceeded: (Int, Int) -> Unit, songsCount: Int, onDismiss: () -> Unit,
    onDownloadPerSong: () -> Unit
) {
    // The quota is checked before closing, and the per-song flow starts only after this dialog is
    // dismissed.
    val allowed = quotaAllows(remainingQuota, onQuotaExceeded, songsCount)
    onDismiss()
    if (allowed) onDownloadPerSong()
}

internal fun clearSelectedMode(selectedMode: MutableState<BatchDownloadMode?>) {
    selectedMode.value = null
}

@Composable
internal fun backIcon() = Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")

@Composable
internal fun dismissLabel() = Text("取消")

internal fun LazyListScope.uniformQualityItems(
    availableQualities: List<Pair<String, String>>, onDownloadUniform: (String) -> Unit, context: Context,
    songs: List<OnlineSong>, onDismiss: () -> Unit
) = BatchQualityItemsBuilder(availableQualities, onDownloadUniform, context, songs, onDismiss)(this)

@Composable
internal fun BatchQualityItemContent(
    availableQualities: List<Pair<String, String>>, onDownloadUniform: (String) -> Unit, context: Context,
    songs: List<OnlineSong>, onDismiss: () -> Unit, index: Int
) {
    // index must lie within availableQualities; each entry is a quality paired with its
    // description.
    val (quality, description) = availableQualities[index]
    QualityOptionItem(quality, description) {
        onDownloadUniform(quality)
        // The toast counts every song passed in as songs.
        Toast.makeText(context, "已添加 ${songs.size} 首到下载中心", Toast.LENGTH_SHORT).show()
        onDismiss()
    }
}

/** The qualities [onCheckAvailableQualities] finds for [song], or null while it looks. */
@Composable
private fun qualitiesOf(song: OnlineSong, onCheckAvailableQualities: suspend (OnlineSong) -> List<Pair<String, String>>) =
    produceState<List<Pair<String, String>>?>(null, song) { value = onCheckAvailableQualities(song) }.value

@Composable
private fun QualityList(qualities: List<Pair<String, String>>?, content: LazyListScope.(List<Pair<String, String>>) -> Unit) {
    // Null means the qualities are still loading, so a spinner shows. A loaded list is capped at
    // 280 dp in height and scrolls beyond that.
    if (qualities == null) CircularProgressIndicator(Modifier.padding(16.dp), color = AppleMusicRed)
    else LazyColumn(Modifier.heightIn(max = 280.dp)) { content(qualities) }
}

/** Asks for a quality song by song; each choice queues that song and moves on to the next. */
@Composable
fun PerSongDownloadDialog(
    songs: List<OnlineSong>,
    onCheckAvailableQualities: suspend (OnlineSong) -> List<Pair<String, String>>,
    onDownload: (OnlineSong, String) -> Unit,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // Remembered without a key, so the position survives recomposition but does not reset when
    // songs changes.
    val currentIndex = remember { mutableStateOf(0) }
    val downloadedCount = remember { mutableStateOf(0) }
    // currentIndex must stay within songs, and an empty list cannot be shown.
    val currentSong = songs[currentIndex.value]
    // Keyed on the song, so moving to the next song clears the list and loads its qualities again.
    val qualities = qualitiesOf(currentSong, onCheckAvailableQualities)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("逐首选择 (${currentIndex.value + 1}/${songs.size})") },
        text = {
            Column {
                PerSongSongRowContent(currentSong)()
                QualityList(qualities) { list ->
                    list.forEach { (quality, description) ->
                        item {
                            // Both counters are passed in, so the action can change the dialog's
                            // remembered state.
                            QualityOptionItem(quality, description, PerSongDownloadAction(
                                onDownload, currentSong, quality, context, songs, onDismiss, downloadedCount, currentIndex
                            ))
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { dismissLabel() } }
    )
}
