/*
 * Tracks the signed-in user's download quota against a remote account service and keeps the latest
 * value in a StateFlow and in a SharedPreferences copy. Every network method first reads the
 * stored auth token, and returns a failure without calling the server when no token is stored.
 * refreshQuotaInfo fetches and caches the full quota, while checkCanDownload and consumeQuota ask
 * the server about each download and fall back to the in-memory or cached value when the call
 * throws. redeemCode adds quota and then fetches the quota again. Once the cache is more than an
 * hour old, getRemainingQuota and getCachedOrDefaultQuotaInfo fall back to defaults built from the
 * daily free amount.
 */
package com.pelnotra.app.data.download

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.pelnotra.app.data.api.AccountApi
import com.pelnotra.app.data.api.CheckQuotaRequest
import com.pelnotra.app.data.api.ConsumeQuotaRequest
import com.pelnotra.app.data.api.QuotaInfo
import com.pelnotra.app.data.api.RedeemCodeRequest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class QuotaManager(private val context: Context) {
    
    companion object {
        private const val TAG = "QuotaManager"
        private const val BASE_URL = "https://quota-api.example"
        /**
         * Used as the fallback for remaining and total quota whenever neither the in-memory value
         * nor an unexpired cache exists.
         */
        private const val DAILY_FREE_QUOTA = 15
    }
    
    private val prefs = context.getSharedPreferences("quota_prefs", Context.MODE_PRIVATE)
    /**
     * Only read here: the token is stored under this file by other code, and its presence alone
     * decides isLoggedIn.
     */
    private val accountPrefs = context.getSharedPreferences("account_prefs", Context.MODE_PRIVATE)
    
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()
    
    private val retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
    
    private val api = retrofit.create(AccountApi::class.java)
    
    /**
     * Stays null until a refresh succeeds or a cache fallback fills it, and clearCache sets it
     * back to null.
     */
    private val _quotaInfo = MutableStateFlow<QuotaInfo?>(null)
    val quotaInfo: StateFlow<QuotaInfo?> = _quotaInfo.asStateFlow()
    
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    
    /**
     * Adds the Bearer scheme to the stored raw token, so a missing token gives null instead of a
     * bare prefix.
     */
    private fun getAuthToken(): String? {
        val token = accountPrefs.getString("auth_token", null)
        return if (token != null) "Bearer $token" else null
    }
    
    fun isLoggedIn(): Boolean {
        return accountPrefs.getString("auth_token", null) != null
    }
    
    suspend fun refreshQuotaInfo(): Result<QuotaInfo> = withContext(Dispatchers.IO) {
        val token = getAuthToken() ?: return@withContext Result.failure(Exception("未登录"))
        
        // Set after the token check, so an early return for a missing token never toggles loading,
        // and the finally block always clears it again.
        _isLoading.value = true
        try {
            val response = api.getQuotaInfo(token)
            // A reply that arrives but reports failure is returned as a failure without trying the
            // cache; only thrown exceptions reach the cache fallback.
            if (response.success && response.data != null) {
                _quotaInfo.value = response.data
                cacheQuotaInfo(response.data)
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.message ?: "获取额度信息失败"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get quota info: ${e.message}")
            // A cache entry older than an hour counts as absent here, so an offline refresh fails
            // once that hour has passed.
            val cached = getCachedQuotaInfo()
            if (cached != null) {
                _quotaInfo.value = cached
                Result.success(cached)
            } else {
                Result.failure(e)
            }
        } finally {
            _isLoading.value = false
        }
    }
    
    suspend fun checkCanDownload(count: Int): Result<Boolean> = withContext(Dispatchers.IO) {
        val token = getAuthToken() ?: return@withContext Result.failure(Exception("未登录"))
        
        try {
            val response = api.checkQuota(token, CheckQuotaRequest(count))
            if (response.success && response.data != null) {
                Result.success(response.data.canDownload)
            } else {
                Result.failure(Exception(response.message ?: "检查额度失败"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to check quota: ${e.message}")
            // With no server answer, the decision is local: for example remaining 3 and count 5
            // gives success(false) instead of a failure.
            val localQuota = _quotaInfo.value ?: getCachedQuotaInfo()
            if (localQuota != null) {
                Result.success(localQuota.remaining >= count)
            } else {
                Result.failure(e)
            }
        }
    }
    
    suspend fun consumeQuota(songId: String, songName: String, quality: String): Result<Int> = withContext(Dispatchers.IO) {
        val token = getAuthToken() ?: return@withContext Result.failure(Exception("未登录"))
        
        try {
            val response = api.consumeQuota(token, ConsumeQuotaRequest(songId, songName, quality))
            if (response.success && response.data != null) {
                // The server's remaining count is used directly, but usedToday is incremented
                // locally, and nothing changes while no quota has been loaded yet.
                _quotaInfo.value = _quotaInfo.value?.copy(
                    usedToday = (_quotaInfo.value?.usedToday ?: 0) + 1,
                    remaining = response.data.remaining
                )
                Result.success(response.data.remaining)
            } else {
                Result.failure(Exception(response.message ?: "记录下载失败"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to consume quota: ${e.message}")
            // The local count is lowered even though the caller still receives a failure, so later
            // offline checks see one fewer download.
            decrementLocalQuota()
            Result.failure(e)
        }
    }
    
    suspend fun redeemCode(code: String): Result<Int> = withContext(Dispatchers.IO) {
        val token = getAuthToken() ?: return@withContext Result.failure(Exception("未登录"))
        
        try {
            val response = api.redeemCode(token, RedeemCodeRequest(code))
            if (response.success && response.data != null) {
                // Runs the nested refresh for its side effects on the flows and cache; its Result
                // is ignored, so the added amount is reported even if the refresh fails.
                refreshQuotaInfo()
                Result.success(response.data.addedQuota)
            } else {
                Result.failure(Exception(response.message ?: "兑换失败"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to redeem code: ${e.message}")
            Result.failure(e)
        }
    }
    
    fun getRemainingQuota(): Int {
        val quotaInfo = _quotaInfo.value ?: getCachedQuotaInfo()
        // Prefers the in-memory value, then an unexpired cache, and reports the full daily free
        // amount when neither exists.
        return quotaInfo?.remaining ?: DAILY_FREE_QUOTA
    }
    
    private fun cacheQuotaInfo(info: QuotaInfo) {
        // Stamps cache_time with the write time, which getCachedQuotaInfo later uses to decide
        // whether the entry has expired.
        prefs.edit()
            .putInt("daily_free_quota", info.dailyFreeQuota)
            .putInt("extra_quota", info.extraQuota)
            .putInt("total_quota", info.totalQuota)
            .putInt("used_today", info.usedToday)
            .putInt("remaining", info.remaining)
            .putLong("cache_time", System.currentTimeMillis())
            .apply()
    }
    
    fun getCachedOrDefaultQuotaInfo(): QuotaInfo {
        return getCachedQuotaInfo() ?: QuotaInfo(
            dailyFreeQuota = DAILY_FREE_QUOTA,
            extraQuota = 0,
            totalQuota = DAILY_FREE_QUOTA,
            usedToday = 0,
            remaining = DAILY_FREE_QUOTA
        )
    }
    
    /**
     * A cache that was never written reads cache_time as 0, so the age check always treats it as
     * expired.
     */
    private fun getCachedQuotaInfo(): QuotaInfo? {
        val cacheTime = prefs.getLong("cache_time", 0)
        // Cached values are only trusted for one hour
        if (System.currentTimeMillis() - cacheTime > 60 * 60 * 1000) {
            return null
        }
        
        return QuotaInfo(
            dailyFreeQuota = prefs.getInt("daily_free_quota", DAILY_FREE_QUOTA),
            extraQuota = prefs.getInt("extra_quota", 0),
            totalQuota = prefs.getInt("total_quota", DAILY_FREE_QUOTA),
            usedToday = prefs.getInt("used_today", 0),
            remaining = prefs.getInt("remaining", DAILY_FREE_QUOTA)
        )
    }
    
    private fun decrementLocalQuota() {
        // When the cache has expired this starts from the defaults, so remaining 15 becomes 14 and
        // usedToday 0 becomes 1, and the new timestamp makes that result a fresh cache entry.
        val currentRemaining = getCachedOrDefaultQuotaInfo().remaining
        val currentUsed = getCachedOrDefaultQuotaInfo().usedToday
        prefs.edit()
            .putInt("remaining", maxOf(0, currentRemaining - 1))
            .putInt("used_today", currentUsed + 1)
            .putLong("cache_time", System.currentTimeMillis())
            .apply()
        
        // The StateFlow only follows the stored values when it already holds quota, so a null flow
        // stays null.
        _quotaInfo.value = _quotaInfo.value?.copy(
            usedToday = currentUsed + 1,
            remaining = maxOf(0, currentRemaining - 1)
        )
    }
    
    fun clearCache() {
        // Removes every stored quota field, including cache_time, which leaves callers with the
        // defaults until the next successful refresh.
        prefs.edit().clear().apply()
        _quotaInfo.value = null
    }
}
