/*
 * Checks for an app update. It reads the installed version name and code, then fetches the latest
 * version from the account API on the IO dispatcher. It reports UpdateAvailable only when the
 * server's versionCode is strictly greater.
 */
package com.pelnotra.app.data.update

import android.content.Context
import com.pelnotra.app.data.api.AccountClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 检查更新：向账户后端 GET api/app/version 询问最新版本，与已装版本的 versionCode 比较
 */
class UpdateManager(private val context: Context) {

    /** Installed version name and code; "1.0.0"/1 when the package gives none. */
    @Suppress("DEPRECATION")
    fun getCurrentVersion(): Pair<String, Long> = try {
        // Flag 0 asks for no extra package details; versionCode is the deprecated int field, hence
        // the suppression.
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        (info.versionName ?: "1.0.0") to info.versionCode.toLong()
    } catch (e: Exception) {
        "1.0.0" to 1L
    }

    suspend fun checkForUpdate(): UpdateCheckResult = withContext(Dispatchers.IO) {
        try {
            val (versionName, versionCode) = getCurrentVersion()
            val response = AccountClient.accountApi.getLatestVersion()
            val latest = response.data
            when {
                // A non-200 code or missing data becomes an Error with the server's message. A
                // thrown exception becomes an Error with its own message or the fallback text.
                response.code != 200 || latest == null -> UpdateCheckResult.Error(response.message)
                latest.versionCode > versionCode -> UpdateCheckResult.UpdateAvailable(latest)
                else -> UpdateCheckResult.NoUpdate(versionName)
            }
        } catch (e: Exception) {
            UpdateCheckResult.Error(e.message ?: "检查更新失败")
        }
    }
}
