package com.pelnotra.app.data.api

// ============ AI Quota（AI 额度） ============
/**
 * 配额信息
 */
data class QuotaInfo(
    val dailyFreeQuota: Int,
    val extraQuota: Int,
    val totalQuota: Int,
    val usedToday: Int,
    val remaining: Int
)
