/*
 * Builds the body of a batch song download dialog, showing one of three views: a loading spinner,
 * a picker with three download modes, or a scrolling list of qualities for uniform mode. Content
 * reads the constructor values at each composition. The only state it observes is the shared
 * selectedMode, which decides which view appears. Each mode option passes the quota figures, song
 * count and callbacks to a top-level helper. The uniform option and the back button also pass
 * selectedMode, so the view switches whenever those helpers change that state.
 */
package com.pelnotra.app.ui.components

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelnotra.app.data.entity.OnlineSong
import com.pelnotra.app.ui.theme.AppleMusicRed

/**
 * All inputs are private vals except selectedMode, so quota, loading and quality data stay fixed
 * for one instance. Only changes to selectedMode.value can switch the view during composition.
 */
class BatchDownloadDialogContent(
    private val quotaExceeded: Boolean,
    private val isLoading: Boolean,
    private val remainingQuota: Int,
    private val onQuotaExceeded: (Int, Int) -> Unit,
    private val songsCount: Int,
    private val onDismiss: () -> Unit,
    private val onDownloadPerSong: () -> Unit,
    private val selectedMode: MutableState<BatchDownloadMode?>,
    private val onDownloadAutoBest: () -> Unit,
    private val context: Context,
    private val availableQualities: List<Pair<String, String>>,
    private val onDownloadUniform: (String) -> Unit,
    private val songs: List<OnlineSong>
) {
    @Composable
    fun Content() {
    Column(
      modifier = Modifier.padding(20.dp)
    ) {
      Row(
        modifier = Modifier.padding(bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
      ) {
        Icon(
          imageVector = Icons.Default.Download,
          contentDescription = null,
          modifier = Modifier.size(28.dp),
          tint = AppleMusicRed
        )
        Spacer(modifier = Modifier.width(12.dp))
        Column {
          Text(
          text = "批量下载",
          fontSize = 20.sp,
          fontWeight = FontWeight.Bold
        )
          // The subtitle shows both counts, for example songsCount 12 and remainingQuota 5 give
          // "已选 12 首，剩余额度 5 次". Its color changes when quotaExceeded is true.
          Text(
          text = "已选 ${songsCount} 首，剩余额度 ${remainingQuota} 次",
          color = if (quotaExceeded) Color(0xFFFF9800) else MaterialTheme.colorScheme.onSurfaceVariant,
          fontSize = 14.sp
        )
        }
      }
      // The warning banner depends only on the quotaExceeded flag passed in. Songs are not
      // compared against the quota here.
      if (quotaExceeded) {
        Surface(
          modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
          shape = RoundedCornerShape(8.dp),
          color = Color(0xFFFFF3E0)
        ) {
          QuotaWarningText(remainingQuota = remainingQuota)
        }
      }
      // Loading is checked first, so the spinner hides both the picker and the quality list even
      // when a mode is already set.
      if (isLoading) {
        Box(
          modifier = Modifier.fillMaxWidth().height(120.dp),
          contentAlignment = Alignment.Center
        ) {
          Column(horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator(
              modifier = Modifier.size(32.dp),
              color = AppleMusicRed
            )
            Spacer(modifier = Modifier.height(12.dp))
            Text(
            text = "检测可用音质...",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 14.sp
          )
          }
        }
      } else if (selectedMode.value == null) {
        // With no mode chosen, three options appear. When quotaExceeded is true, every description
        // switches to the same truncation note, for example remainingQuota 5 gives "将下载前 5 首".
        Text(
          text = "选择下载方式",
          modifier = Modifier.padding(bottom = 8.dp),
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          fontSize = 14.sp,
          fontWeight = FontWeight.Medium
        )
        // This is the only option marked as recommended. On click, selectAutoBest receives the
        // quota, the count, both callbacks and the context.
        BatchModeOptionItem(
          icon = Icons.Default.AutoAwesome,
          title = "自动最高音质",
          description = if (quotaExceeded) {
          "将下载前 ${remainingQuota} 首"
        } else {
          "每首歌自动选择可用的最高音质"
        },
          isRecommended = true,
          onClick = {
      selectAutoBest(
      remainingQuota = remainingQuota,
      onQuotaExceeded = onQuotaExceeded,
      songsCount = songsCount,
      onDismiss = onDismiss,
      onDownloadAutoBest = onDownloadAutoBest,
      context = context
      )
    }
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Unlike the other two options, this one passes selectedMode rather than a download
        // callback. The quality list below appears only once selectedMode holds UNIFORM.
        BatchModeOptionItem(
          icon = Icons.Default.Tune,
          title = "统一音质",
          description = if (quotaExceeded) {
          "将下载前 ${remainingQuota} 首"
        } else {
          "所有歌曲使用相同音质下载"
        },
          isRecommended = false,
          onClick = {
      selectUniformMode(
      remainingQuota = remainingQuota,
      onQuotaExceeded = onQuotaExceeded,
      songsCount = songsCount,
      onDismiss = onDismiss,
      selectedMode = selectedMode
      )
    }
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The per-song option passes onDownloadPerSong with the same quota, count and dismiss
        // arguments as the others.
        BatchModeOptionItem(
          icon = Icons.Default.Checklist,
          title = "逐首选择",
          description = if (quotaExceeded) {
          "将下载前 ${remainingQuota} 首"
        } else {
          "为每首歌单独选择音质"
        },
          isRecommended = false,
          onClick = {
      downloadPerSong(
      remainingQuota = remainingQuota,
      onQuotaExceeded = onQuotaExceeded,
      songsCount = songsCount,
      onDismiss = onDismiss,
      onDownloadPerSong = onDownloadPerSong
      )
    }
        )
      } else {
        // A non-null mode other than UNIFORM renders nothing in this branch, so only the close
        // button remains.
        if (selectedMode.value == BatchDownloadMode.UNIFORM) {
          Row(
            modifier = Modifier.padding(bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
          ) {
            // clearSelectedMode receives the shared state. The mode picker returns only once the
            // value is null again.
            IconButton(
              onClick = { clearSelectedMode(selectedMode) },
              modifier = Modifier.size(32.dp)
            ) {
              backIcon()
            }
            Spacer(modifier = Modifier.width(8.dp))
            Text(
            text = "选择音质",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
          )
          }
          // Capping the height at 240dp makes a long quality list scroll instead of stretching the
          // dialog.
          LazyColumn(
            modifier = Modifier.heightIn(max = 240.dp)
          ) {
            // This call runs inside the LazyColumn content lambda, so it adds items through the
            // LazyListScope receiver. It gets the quality pairs, the songs, the context and both
            // callbacks.
            uniformQualityItems(
              availableQualities = availableQualities,
              onDownloadUniform = onDownloadUniform,
              context = context,
              songs = songs,
              onDismiss = onDismiss
            )
          }
        }
      }
      // The close button sits outside every branch, so it shows in all states, including while
      // loading. It is aligned to the end of the column.
      TextButton(
        onClick = onDismiss,
        modifier = Modifier.align(Alignment.End).padding(top = 8.dp)
      ) {
        dismissLabel()
      }
    }
  }
}
