/*
 * Unit tests of LyricLine.parse. Timed lines are sorted by time, with metadata tags and blank text
 * dropped; one text repeats at each of several leading timestamps; untimed text gets times five
 * seconds apart and is flagged as plain.
 */
package com.pelnotra.app.data.entity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LyricLineTest {
    @Test
    fun parsesTimedLinesInTimeOrderAndDropsBlankOnes() {
        // [00:01] has no hundredths and reads as 1000 ms.
        val lines = LyricLine.parse("[00:05.50]second\n[ti:Title]\n[00:01]first\n[00:07.00]   \n")
        assertEquals(listOf(1000L to "first", 5500L to "second"), lines.map { it.timeMs to it.text })
    }

    @Test
    fun aLineWithSeveralTimesRepeatsItsTextAtEach() {
        val lines = LyricLine.parse("[00:02.00][00:09.00]chorus\n[00:05]verse")
        assertEquals(listOf(2000L to "chorus", 5000L to "verse", 9000L to "chorus"), lines.map { it.timeMs to it.text })
    }

    @Test
    fun plainTextSkipsMetadataAndSpacesLinesFiveSecondsApart() {
        val lines = LyricLine.parse("[ar:Someone]\nline one\n\nline two")
        assertEquals(listOf(0L to "line one", 5000L to "line two"), lines.map { it.timeMs to it.text })
        assertTrue(lines.all { it.isPlainText })
    }
}
