/*
 * Models one lyric line and turns raw lyric text into a time-sorted list. parse first reads
 * timestamp tags, and if no timed, non-blank line results, it falls back to parsePlainText, which
 * drops blank and metadata lines and spaces the rest five seconds apart.
 */
package com.pelnotra.app.data.entity

/**
 * 歌词行数据实体
 * @param timeMs 时间戳（毫秒），对于纯文本歌词可忽略
 * @param text 歌词文本内容
 * @param isPlainText 是否为纯文本歌词（无时间轴）
 */
data class LyricLine(
    val timeMs: Long,
    val text: String,
    val isPlainText: Boolean = false
) {
    companion object {
        /** LRC格式时间戳正则：[mm:ss] 或 [mm:ss.xx] 或 [mm:ss.xxx] */
        private val timeRegex = Regex("""\[(\d{1,2}):(\d{2})(?:\.(\d{2,3}))?](.*)""")

        /**
         * 解析歌词内容，自动识别 LRC 和纯文本格式
         */
        fun parse(lrcContent: String): List<LyricLine> {
            val lines = lrcContent.lines()
            
            // 尝试解析LRC格式（有时间戳）
            val lrcLines = lines.flatMap { line ->
                timeRegex.find(line)?.let { first ->
                    // A repeated lyric carries one tag per time, as in "[00:12][01:30]chorus".
                    val tags = generateSequence(first) { timeRegex.matchAt(it.groupValues[4], 0) }.toList()
                    // Each earlier match's trailing group still holds the later tags, so only the
                    // last match's group is the lyric. "[00:12][01:30]chorus" gives two lines,
                    // both "chorus".
                    val text = tags.last().groupValues[4]
                    tags.mapNotNull { match ->
                        val (minutes, seconds, millis) = match.destructured
                        val timeMs = minutes.toLong() * 60 * 1000 +
                                seconds.toLong() * 1000 +
                                (if (millis.isNotEmpty()) {
                                    // Two-digit fractions become milliseconds: "[01:02.45]" gives
                                    // 60000 + 2000 + 450 = 62450.
                                    millis.padEnd(3, '0').toLong()
                                } else 0)

                        // Tags with blank text produce nothing. If every line is like that, parse
                        // returns plain-text results instead.
                        if (text.isNotBlank()) {
                            LyricLine(timeMs, text.trim(), isPlainText = false)
                        } else null
                    }
                }.orEmpty()
            }.sortedBy { it.timeMs }

            // 如果LRC解析成功，返回LRC结果
            if (lrcLines.isNotEmpty()) {
                return lrcLines
            }

            // 否则解析为纯文本歌词
            return parsePlainText(lrcContent)
        }

        /**
         * 解析纯文本歌词
         */
        fun parsePlainText(content: String): List<LyricLine> {
            val lines = content.lines()
            val result = mutableListOf<LyricLine>()
            
            // 跳过常见的元数据行（如 [ti:], [ar:], [al:] 等）
            val metadataRegex = Regex("""\[(ti|ar|al|by|offset|total|length):.+]""", RegexOption.IGNORE_CASE)
            
            // Only kept lines advance the index, so the third kept line gets 10000 ms, whatever
            // blank lines came before it.
            var lineIndex = 0
            for (line in lines) {
                val trimmed = line.trim()
                // 跳过空行和元数据行
                if (trimmed.isBlank() || metadataRegex.matches(trimmed)) {
                    continue
                }
                
                result.add(LyricLine(
                    timeMs = lineIndex * 5000L, // 假设每行5秒
                    text = trimmed,
                    isPlainText = true
                ))
                lineIndex++
            }
            
            return result
        }

        /**
         * 判断是否是LRC格式
         */
        fun isLrcFormat(content: String): Boolean {
            // Matches a tag anywhere, even with blank text, so this can be true while parse still
            // falls back to plain text.
            return timeRegex.containsMatchIn(content)
        }
    }
}
