/*
 * getPlatformName passes displayName through unchanged, and isPlatformAuthenticated ignores its
 * argument.
 */
package com.pelnotra.app.ui.screens

import com.pelnotra.app.data.entity.MusicPlatform

/**
 * 平台名称与授权状态。程序不保存任何平台的凭据，所以没有平台是已授权的（芯片上显示锁）
 */
object CloudSourceManager {

    fun getPlatformName(platform: MusicPlatform): String = platform.displayName

    fun isPlatformAuthenticated(platform: MusicPlatform): Boolean = false
}
