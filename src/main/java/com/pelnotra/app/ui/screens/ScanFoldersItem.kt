/*
 * Adds one settings row that sums up the folder filter and opens the folder dialog by setting the
 * shared flag.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

fun LazyListScope.ScanFoldersItem(scanFolders: Set<String>, showFolderDialog: MutableState<Boolean>) {
    // 扫描文件夹
    item {
        val scanFolderCount = scanFolders.size
        // An empty set means all music is scanned; for example, three folders give "3 个自定义文件夹".
        val scanFolderSubtitle = if (scanFolderCount == 0) "扫描全部音乐" else "$scanFolderCount 个自定义文件夹"
        SettingsItem(
            icon = Icons.Default.Folder,
            title = "扫描文件夹",
            subtitle = scanFolderSubtitle,
            onClick = remember { { showFolderDialog.value = true } }
        )
    }
}
