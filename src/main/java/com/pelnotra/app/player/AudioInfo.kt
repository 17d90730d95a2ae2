/*
 * AudioInfo turns raw stream numbers and a MIME string into display labels. The quality checks
 * build on each other: getQualityLevel calls isHiRes, which calls isLossless, so changing the
 * lossless test shifts both. The bitrate, sample rate and channel formatters map zero or negative
 * values to an unknown label.
 */
package com.pelnotra.app.player

/**
 * 音频信息数据类。
 *
 * @property bitrate 比特率（bps）
 * @property sampleRate 采样率（Hz）
 * @property channelCount 声道数
 * @property mimeType 音频 MIME 类型
 * @property codecs 音频编解码器
 */
data class AudioInfo(
    val bitrate: Int,
    val sampleRate: Int,
    val channelCount: Int,
    val mimeType: String?,
    val codecs: String?
) {
    /**
     * 获取格式化的比特率字符串
     */
    fun getFormattedBitrate(): String {
        return when {
            bitrate <= 0 -> "未知"
            // Integer division truncates, so 1,411,200 bps shows as "1 Mbps" and 320,000 as "320
            // kbps".
            bitrate >= 1_000_000 -> "${bitrate / 1_000_000} Mbps"
            bitrate >= 1_000 -> "${bitrate / 1_000} kbps"
            else -> "$bitrate bps"
        }
    }

    /**
     * 获取格式化的采样率字符串
     */
    fun getFormattedSampleRate(): String {
        return when {
            sampleRate <= 0 -> "未知"
            // Dividing by a Double gives 44100 as "44.1 kHz" and 48000 as "48.0 kHz".
            sampleRate >= 1000 -> "${sampleRate / 1000.0} kHz"
            else -> "$sampleRate Hz"
        }
    }

    /**
     * 获取声道数描述
     */
    fun getChannelDescription(): String {
        return when (channelCount) {
            1 -> "单声道"
            2 -> "立体声"
            6 -> "5.1 环绕"
            8 -> "7.1 环绕"
            else -> if (channelCount > 0) "${channelCount}声道" else "未知"
        }
    }

    /**
     * 获取音频格式名称（简化版）
     */
    fun getFormatName(): String {
        // The first matching substring wins, so order matters; "audio/mp4a-latm" reaches M4A only
        // after the aac check fails, and unmatched types fall back to the uppercased text after
        // the last slash.
        return when {
            mimeType == null -> "未知格式"
            mimeType.contains("flac") -> "FLAC"
            mimeType.contains("wav") || mimeType.contains("x-wav") -> "WAV"
            mimeType.contains("mp3") || mimeType.contains("mpeg") -> "MP3"
            mimeType.contains("aac") -> "AAC"
            mimeType.contains("ogg") || mimeType.contains("vorbis") -> "OGG"
            mimeType.contains("opus") -> "OPUS"
            mimeType.contains("m4a") || mimeType.contains("mp4a") -> "M4A"
            mimeType.contains("alac") -> "ALAC"
            mimeType.contains("ape") -> "APE"
            mimeType.contains("dsd") || mimeType.contains("dsf") -> "DSD"
            else -> mimeType.substringAfterLast("/").uppercase()
        }
    }

    /**
     * 判断是否为无损格式
     */
    fun isLossless(): Boolean {
        // A null MIME yields false even above 1 Mbps, because the bitrate test sits inside the let
        // block.
        return mimeType?.let { mime ->
            mime.contains("flac") || mime.contains("wav") || mime.contains("alac") ||
                    mime.contains("ape") || mime.contains("dsd") ||
                    // 比特率超过 1 Mbps 也视为无损
                    bitrate > 1_000_000
        } ?: false
    }

    /**
     * 判断是否为 Hi-Res 格式
     */
    fun isHiRes(): Boolean {
        // A 96000 Hz stream is Hi-Res in any format; at 44100 Hz it needs a lossless MIME and over
        // 1.5 Mbps.
        return sampleRate > 48000 || (isLossless() && bitrate > 1_500_000)
    }

    /**
     * 获取音质等级描述
     */
    fun getQualityLevel(): String {
        // A lossless MIME with bitrate 0 still gets a label, while a lossy one returns an empty
        // string.
        return when {
            isHiRes() -> "Hi-Res"
            isLossless() -> "无损"
            bitrate >= 320_000 -> "高品质"
            bitrate >= 192_000 -> "标准"
            bitrate > 0 -> "普通"
            else -> ""
        }
    }
}
