/*
 * Adds one settings row to a lazy list for switching online features, usable only when logged in.
 * The switch shows on only when both flags are true. Turning it off passes false straight to the
 * callback. Turning it on only raises the pending-enable and support-dialog flags, and the
 * callback is not called on that path.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudQueue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// 在线音乐
fun LazyListScope.OnlineItem(
    isLoggedIn: Boolean,
    onlineEnabled: Boolean,
    onOnlineEnabledChange: (Boolean) -> Unit,
    pendingOnlineEnable: MutableState<Boolean>,
    showSupportDialog: MutableState<Boolean>
) {
    item {
        // Login is checked first, so a logged-out user sees the login prompt even when
        // onlineEnabled is true.
        val onlineSubtitle = when {
            !isLoggedIn -> "请先登录以启用在线功能"
            onlineEnabled -> "可搜索和播放在线音乐"
            else -> "已禁用在线功能"
        }
        SettingsItemWithSwitch(
            icon = Icons.Default.CloudQueue,
            title = "启用在线功能",
            subtitle = onlineSubtitle,
            checked = onlineEnabled && isLoggedIn,
            onCheckedChange = remember(isLoggedIn, onOnlineEnabledChange) {
                { enabled: Boolean ->
                    // 只有登录后才能启用
                    if (isLoggedIn) {
                        // Both flags are set together here, so the shared state records the
                        // pending enable at the moment the dialog opens.
                        if (enabled) {
                            pendingOnlineEnable.value = true
                            showSupportDialog.value = true
                        } else {
                            onOnlineEnabledChange(enabled)
                        }
                    }
                }
            },
            enabled = isLoggedIn
        )
    }
}
