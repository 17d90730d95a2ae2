/*
 * Draws the account page only from the values and callbacks passed in, keeping no state of its own
 * beyond the form fields. While logged out, it shows a username and password form, and a toggle
 * extends it with an email field for registering. While logged in, it shows the user name,
 * listening statistics and sync status, with backup, restore and log-out buttons. isLoading shows
 * a progress bar and disables every action button. A non-null error opens a dialog, and both
 * dismissing it and confirming it call onClearError.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Headphones
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.pelnotra.app.data.api.SyncStatus
import com.pelnotra.app.data.api.UserInfo
import com.pelnotra.app.ui.theme.AppleMusicRed
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Account: the login or register form while logged out; otherwise the profile with its listening
 * stats and sync status, backup to and restore from the cloud, and log out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AccountScreen(
    isLoggedIn: Boolean,
    user: UserInfo?,
    syncStatus: SyncStatus?,
    totalListenTime: Long,
    songsPlayed: Int,
    launchCount: Int,
    isLoading: Boolean,
    error: String?,
    onLogin: (String, String) -> Unit,
    onRegister: (String, String, String) -> Unit,
    onLogout: () -> Unit,
    onSyncUp: () -> Unit,
    onSyncDown: () -> Unit,
    onClearError: () -> Unit,
    onBack: () -> Unit
) {
    // One color set, shared by the login or register button and both cloud buttons.
    val redButton = ButtonDefaults.buttonColors(containerColor = AppleMusicRed)
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("账号") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } }
            )
        }
    ) { padding ->
        Column(
            Modifier.padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Sits above both branches, so the bar shows during login as well as during sync.
            if (isLoading) LinearProgressIndicator(Modifier.fillMaxWidth(), color = AppleMusicRed)
            if (!isLoggedIn) {
                // These fields are remembered inside the logged-out branch. Logging in drops them
                // from composition, so a later log-out starts with an empty form.
                val registering = remember { mutableStateOf(false) }
                val username = remember { mutableStateOf("") }
                val email = remember { mutableStateOf("") }
                val password = remember { mutableStateOf("") }
                OutlinedTextField(username.value, { username.value = it }, Modifier.fillMaxWidth(), label = { Text("用户名") }, singleLine = true)
                // Switching back to login hides the email field but keeps its text, which shows
                // again if the user returns to register.
                if (registering.value) {
                    OutlinedTextField(email.value, { email.value = it }, Modifier.fillMaxWidth(), label = { Text("邮箱") }, singleLine = true)
                }
                OutlinedTextField(
                    password.value, { password.value = it }, Modifier.fillMaxWidth(), label = { Text("密码") }, singleLine = true,
                    visualTransformation = PasswordVisualTransformation()
                )
                // Username and email are trimmed before they are sent, but the password is sent
                // exactly as typed. The button is disabled while loading, while the username is
                // blank, or while the password is empty. A password made only of spaces still
                // enables it.
                Button(
                    onClick = {
                        if (registering.value) onRegister(username.value.trim(), email.value.trim(), password.value)
                        else onLogin(username.value.trim(), password.value)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isLoading && username.value.isNotBlank() && password.value.isNotEmpty(),
                    colors = redButton
                ) { Text(if (registering.value) "注册" else "登录") }
                TextButton(onClick = { registering.value = !registering.value }) {
                    Text(if (registering.value) "已有账号？去登录" else "没有账号？去注册")
                }
            } else {
                // A logged-in state with a null user shows an empty name instead of failing.
                Text(user?.username.orEmpty(), style = MaterialTheme.typography.headlineSmall)
                // Milliseconds become whole hours and leftover minutes: 5_400_000 ms gives
                // 5_400_000/3_600_000 = 1 hour and 5_400_000/60_000 % 60 = 30 minutes. Seconds are
                // dropped.
                StatItem(Icons.Default.Headphones, "收听时长", "${totalListenTime / 3_600_000} 小时 ${totalListenTime / 60_000 % 60} 分钟")
                StatItem(Icons.Default.MusicNote, "播放歌曲", "$songsPlayed 首")
                StatItem(Icons.Default.PlayCircle, "启动次数", "$launchCount 次")
                // A null syncStatus and a backup count of zero or less both read as 尚未备份. The
                // detail line shows only when lastBackup is non-null. It is read as epoch
                // milliseconds and formatted in the device's default locale and time zone.
                StatItem(
                    Icons.Default.CloudSync, "同步状态", if ((syncStatus?.backupCount ?: 0) > 0) "已备份 ${syncStatus?.backupCount} 次" else "尚未备份",
                    syncStatus?.lastBackup?.let { "最近备份 " + SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(it)) }
                )
                // Backup and restore share the isLoading guard, so neither can be started again
                // while isLoading is true.
                Button(onClick = onSyncUp, Modifier.fillMaxWidth(), enabled = !isLoading, colors = redButton) {
                    Icon(Icons.Default.CloudUpload, null)
                    Text("备份到云端", Modifier.padding(start = 8.dp))
                }
                Button(onClick = onSyncDown, Modifier.fillMaxWidth(), enabled = !isLoading, colors = redButton) {
                    Icon(Icons.Default.CloudDownload, null)
                    Text("从云端恢复", Modifier.padding(start = 8.dp))
                }
                OutlinedButton(onClick = onLogout, Modifier.fillMaxWidth(), enabled = !isLoading) { Text("退出登录", color = AppleMusicRed) }
            }
        }
    }
    // The dialog is drawn after the Scaffold, so it can appear over either branch. It stays until
    // onClearError leads to a null error.
    if (error != null) {
        AlertDialog(
            onDismissRequest = onClearError,
            title = { Text("出错了") },
            text = { Text(error) },
            confirmButton = { TextButton(onClick = onClearError) { Text("确定") } }
        )
    }
}

@Composable
private fun StatItem(icon: ImageVector, title: String, value: String, detail: String? = null) {
    // Passing null when there is no detail lets ListItem draw a single-line row instead of an
    // empty second line.
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = detail?.let { { Text(it) } },
        leadingContent = { Icon(icon, null, tint = AppleMusicRed) },
        trailingContent = { Text(value) }
    )
}
