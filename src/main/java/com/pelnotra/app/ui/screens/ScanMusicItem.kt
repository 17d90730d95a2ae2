/*
 * Adds one settings row that starts a scan through the given callback and shows a spinner while
 * isScanning is true.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// 扫描音乐
fun LazyListScope.ScanMusicItem(isScanning: Boolean, onScanMusic: () -> Unit) {
    item {
        // onClick is not gated on isScanning, so taps during a scan still call onScanMusic.
        SettingsItem(
            icon = Icons.Default.Refresh,
            title = "扫描音乐",
            subtitle = if (isScanning) "正在扫描..." else "扫描设备上的音乐文件",
            onClick = onScanMusic,
            trailing = {
                if (isScanning) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
                }
            }
        )
    }
}
