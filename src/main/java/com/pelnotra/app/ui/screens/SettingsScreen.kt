/*
 * Builds the settings page as one lazy list of rows, each bound to a view-model StateFlow read
 * through collectAsState. Rows navigate, run a view-model action, or raise a remembered flag; the
 * dialogs that change values are drawn after the Scaffold, each shown while its flag is true and
 * clearing that flag when it closes. Enabling online features passes through a support notice:
 * pendingOnlineEnable marks that its confirm should really call setOnlineEnabled(true), and
 * closing the notice in any way clears that mark.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.DownloadForOffline
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.pelnotra.app.ui.navigation.Screen
import com.pelnotra.app.ui.theme.AppleMusicRed
import com.pelnotra.app.ui.theme.ThemeMode
import com.pelnotra.app.ui.viewmodel.MusicViewModel

/**
 * Settings: account, scanning and its folders, theme, API address, online features, the download
 * folder and the download manager.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(viewModel: MusicViewModel, navController: NavHostController) {
    val isScanning by viewModel.isScanning.collectAsState()
    val scanFolders by viewModel.scanFolders.collectAsState()
    val themeMode by viewModel.themeMode.collectAsState()
    val apiBaseUrl by viewModel.apiBaseUrl.collectAsState()
    val isLoggedIn by viewModel.isLoggedIn.collectAsState()
    val currentUser by viewModel.currentUser.collectAsState()
    val onlineEnabled by viewModel.onlineEnabled.collectAsState()
    val downloadDir by viewModel.downloadDir.collectAsState()
    val showFolderDialog = remember { mutableStateOf(false) }
    val showThemeDialog = remember { mutableStateOf(false) }
    val showApiDialog = remember { mutableStateOf(false) }
    val showDownloadDirDialog = remember { mutableStateOf(false) }
    // Passed to OnlineItem with the support dialog's flag; the notice's confirm enables online
    // features only while this is true, and close resets it to false.
    val pendingOnlineEnable = remember { mutableStateOf(false) }
    val showSupportDialog = remember { mutableStateOf(false) }

    Scaffold(topBar = { TopAppBar(title = { Text("设置") }) }) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            item {
                // Shows the username when a user is present, otherwise a log in or register
                // prompt; either way a tap navigates to the account screen.
                SettingsItem(Icons.Default.AccountCircle, "账号", currentUser?.username ?: "登录或注册", { navController.navigate(Screen.Account.route) })
            }
            // These helpers are called inside the LazyColumn's scope and receive the states and
            // flags they need; view-model functions are passed as references.
            ScanMusicItem(isScanning, viewModel::scanMusic)
            ScanFoldersItem(scanFolders, showFolderDialog)
            ThemeItem(themeMode, showThemeDialog)
            item { SettingsItem(Icons.Default.Link, "API 地址", apiBaseUrl, ShowApiDialogAction(showApiDialog)) }
            OnlineItem(isLoggedIn, onlineEnabled, viewModel::setOnlineEnabled, pendingOnlineEnable, showSupportDialog)
            item { SettingsItem(Icons.Default.Download, "下载目录", downloadDir, { showDownloadDirDialog.value = true }) }
            item { SettingsItem(Icons.Default.DownloadForOffline, "下载管理", "下载队列与已下载的音乐", { navController.navigate(Screen.Downloads.route) }) }
            // Room for the mini player over the list's end.
            item { Spacer(Modifier.height(80.dp)) }
        }
    }

    // Each add or remove calls the view model at once, before Done is pressed.
    if (showFolderDialog.value) {
        ScanFoldersDialog(scanFolders, viewModel::addScanFolder, viewModel::removeScanFolder) { showFolderDialog.value = false }
    }
    if (showThemeDialog.value) {
        AlertDialog(
            onDismissRequest = { showThemeDialog.value = false },
            title = { Text("主题") },
            text = {
                Column {
                    // Each pair links a ThemeMode to its label; a tap on a row saves that mode and
                    // closes the dialog in one step, so there is no separate confirm.
                    listOf(ThemeMode.SYSTEM to "跟随系统", ThemeMode.LIGHT to "浅色模式", ThemeMode.DARK to "深色模式").forEach { (mode, label) ->
                        Row(
                            Modifier.fillMaxWidth().clickable {
                                viewModel.setThemeMode(mode)
                                showThemeDialog.value = false
                            },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // onClick is null so the radio button takes no tap of its own and the
                            // row's clickable handles the choice; selected marks the mode read
                            // from the view model.
                            RadioButton(selected = mode == themeMode, onClick = null, colors = RadioButtonDefaults.colors(selectedColor = AppleMusicRed))
                            Text(label, Modifier.padding(12.dp))
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showThemeDialog.value = false }) { Text("取消") } }
        )
    }
    if (showApiDialog.value) {
        // Starts from the current value; it saves through setApiBaseUrl and clears the flag on
        // close.
        TextInputDialog("API 地址", apiBaseUrl, viewModel::setApiBaseUrl) { showApiDialog.value = false }
    }
    if (showDownloadDirDialog.value) {
        TextInputDialog("下载目录", downloadDir, viewModel::setDownloadDir) { showDownloadDirDialog.value = false }
    }
    // Both Cancel and a dismiss outside run close, so an abandoned notice leaves online features
    // as they were and clears the pending mark.
    if (showSupportDialog.value) {
        val close = {
            pendingOnlineEnable.value = false
            showSupportDialog.value = false
        }
        AlertDialog(
            onDismissRequest = close,
            title = { Text("支持正版音乐") },
            text = { Text("在线音乐来自第三方平台，仅供试听与学习交流，请支持正版。每日可免费下载 15 首。") },
            confirmButton = {
                TextButton(onClick = {
                    if (pendingOnlineEnable.value) viewModel.setOnlineEnabled(true)
                    close()
                }) { Text("同意并启用") }
            },
            dismissButton = { TextButton(onClick = close) { Text("取消") } }
        )
    }
}

/**
 * The whole row is clickable; trailing content is optional and nothing is drawn at the end when it
 * is null.
 */
@Composable
fun SettingsItem(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit, trailing: (@Composable () -> Unit)? = null) {
    ListItem(
        headlineContent = { Text(title) },
        modifier = Modifier.clickable(onClick = onClick),
        supportingContent = { Text(subtitle) },
        leadingContent = { Icon(icon, null, tint = AppleMusicRed) },
        trailingContent = trailing
    )
}

/**
 * The whole row is toggleable and the Switch has a null change handler, so a tap anywhere reaches
 * onCheckedChange once; with enabled false both the row and the switch are inert.
 */
@Composable
fun SettingsItemWithSwitch(icon: ImageVector, title: String, subtitle: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit, enabled: Boolean) {
    ListItem(
        headlineContent = { Text(title) },
        modifier = Modifier.toggleable(checked, enabled = enabled, onValueChange = onCheckedChange),
        supportingContent = { Text(subtitle) },
        leadingContent = { Icon(icon, null, tint = AppleMusicRed) },
        trailingContent = {
            Switch(checked, null, enabled = enabled, colors = SwitchDefaults.colors(checkedTrackColor = AppleMusicRed))
        }
    )
}

/** The chosen folders, each with its remove button, and a path to add. */
@Composable
private fun ScanFoldersDialog(folders: Set<String>, onAdd: (String) -> Unit, onRemove: (String) -> Unit, onDismiss: () -> Unit) {
    // A blank path is ignored and any other is trimmed before onAdd, and the field is emptied
    // either way; the dialog stays open so several folders can be added before Done.
    val path = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("扫描文件夹") },
        text = {
            Column {
                // With no folders, a note says all music will be scanned.
                if (folders.isEmpty()) Text("未选择文件夹，将扫描全部音乐")
                folders.forEach { folder ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(folder, Modifier.weight(1f))
                        IconButton(onClick = { onRemove(folder) }) { Icon(Icons.Default.Delete, "移除 $folder") }
                    }
                }
                OutlinedTextField(path.value, { path.value = it }, label = { Text("文件夹路径") }, singleLine = true)
            }
        },
        confirmButton = {
            TextButton(onClick = {
                if (path.value.isNotBlank()) onAdd(path.value.trim())
                path.value = ""
            }) { Text("添加") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("完成") } }
    )
}

/** One text setting: the current value to edit, saved on confirm. */
@Composable
private fun TextInputDialog(title: String, value: String, onSave: (String) -> Unit, onDismiss: () -> Unit) {
    // remember without a key captures value on first composition, so a change to value while the
    // dialog is open does not reset the text; saving "  abc  " stores "abc", and blank text closes
    // the dialog without saving.
    val text: MutableState<String> = remember { mutableStateOf(value) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { OutlinedTextField(text.value, { text.value = it }, label = { Text(title) }, singleLine = true) },
        confirmButton = {
            TextButton(onClick = {
                if (text.value.isNotBlank()) onSave(text.value.trim())
                onDismiss()
            }) { Text("保存") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}
