/*
 * Describes an equalizer preset as an id, display name and per-band levels in hundredths of a dB,
 * and defines twelve built-in presets that getSystemPresets returns in a fixed order. Each
 * built-in lists five levels indexed by band and sets isCustom to false, while the constructor
 * defaults isCustom to true, so presets built elsewhere count as custom unless stated.
 * EqualizerManager clamps each level to the device range and sets bands beyond the list to zero
 * when applying one.
 */
package com.pelnotra.app.player.equalizer

/**
 * 均衡器预设配置
 */
data class EqualizerPreset(
    val id: String,
    val name: String,
    val bandLevels: List<Int>, // 各频段的级别 (dB * 100)
    val isCustom: Boolean = true
) {
    /**
     * Shared singleton instances; their bandLevels are read-only Lists.
     */
    companion object {
        // 预设频段级别配置
        
        val FLAT = EqualizerPreset(
            id = "flat",
            name = "平衡",
            bandLevels = listOf(0, 0, 0, 0, 0),
            isCustom = false
        )
        
        /**
         * 600 means +6 dB on band 0 and 400 means +4 dB on band 1.
         */
        val BASS_BOOST = EqualizerPreset(
            id = "bass_boost",
            name = "低音增强",
            bandLevels = listOf(600, 400, 0, 0, 0),
            isCustom = false
        )
        
        /**
         * BASS_BOOST with every value negated, cutting band 0 by 6 dB.
         */
        val BASS_REDUCER = EqualizerPreset(
            id = "bass_reducer",
            name = "低音减弱",
            bandLevels = listOf(-600, -400, 0, 0, 0),
            isCustom = false
        )
        
        val TREBLE_BOOST = EqualizerPreset(
            id = "treble_boost",
            name = "高音增强",
            bandLevels = listOf(0, 0, 0, 400, 600),
            isCustom = false
        )
        
        val TREBLE_REDUCER = EqualizerPreset(
            id = "treble_reducer",
            name = "高音减弱",
            bandLevels = listOf(0, 0, 0, -400, -600),
            isCustom = false
        )
        
        /**
         * Cuts band 0 by 2 dB and lifts bands 2 and 3 by 4 dB each.
         */
        val VOCAL = EqualizerPreset(
            id = "vocal",
            name = "人声增强",
            bandLevels = listOf(-200, 0, 400, 400, 0),
            isCustom = false
        )
        
        /**
         * The only built-in that lowers the middle band, by 1 dB (-100).
         */
        val ROCK = EqualizerPreset(
            id = "rock",
            name = "摇滚",
            bandLevels = listOf(500, 300, -100, 300, 500),
            isCustom = false
        )
        
        val POP = EqualizerPreset(
            id = "pop",
            name = "流行",
            bandLevels = listOf(100, 300, 400, 300, 100),
            isCustom = false
        )
        
        val JAZZ = EqualizerPreset(
            id = "jazz",
            name = "爵士",
            bandLevels = listOf(300, 0, 200, 100, 300),
            isCustom = false
        )
        
        val CLASSICAL = EqualizerPreset(
            id = "classical",
            name = "古典",
            bandLevels = listOf(400, 200, 0, 200, 400),
            isCustom = false
        )
        
        val ELECTRONIC = EqualizerPreset(
            id = "electronic",
            name = "电子",
            bandLevels = listOf(500, 200, 0, 200, 500),
            isCustom = false
        )
        
        val HIPHOP = EqualizerPreset(
            id = "hiphop",
            name = "嘻哈",
            bandLevels = listOf(500, 300, 0, 100, 300),
            isCustom = false
        )
        
        /**
         * 获取所有系统预设
         */
        fun getSystemPresets(): List<EqualizerPreset> {
            // Builds a new list on each call, in the declared order from FLAT to HIPHOP.
            return listOf(
                FLAT,
                BASS_BOOST,
                BASS_REDUCER,
                TREBLE_BOOST,
                TREBLE_REDUCER,
                VOCAL,
                ROCK,
                POP,
                JAZZ,
                CLASSICAL,
                ELECTRONIC,
                HIPHOP
            )
        }
    }
}
