/*
 * Wraps an Android Equalizer bound to one audio session and mirrors its state in StateFlows for
 * observers. On construction it reads the enabled flag, selected preset id, saved band levels and
 * preset list from EqualizerPresetManager, so the flows hold persisted values before any effect
 * exists. initialize must receive a nonzero session id to build the effect; it reads the band
 * count, center frequencies and level range, then pushes the cached flag and levels into it.
 * setEnabled, setBandLevel and applyPreset update flows and persistence, and release drops the
 * effect.
 */
package com.pelnotra.app.player.equalizer

import android.content.Context
import android.media.audiofx.Equalizer
import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 均衡器管理器
 * 封装 Android Equalizer API，提供易用的接口
 */
class EqualizerManager(private val context: Context) {
    
    companion object {
        private const val TAG = "EqualizerManager"
    }
    
    /**
     * Null until initialize succeeds and again after release; every effect call goes through ?. or
     * an early return.
     */
    private var equalizer: Equalizer? = null
    /**
     * Holds the last session id given to initialize; the shown code only writes it.
     */
    private var audioSessionId: Int = 0
    private val presetManager = EqualizerPresetManager(context)
    
    // 状态
    private val _isEnabled = MutableStateFlow(presetManager.isEqualizerEnabled())
    val isEnabled: StateFlow<Boolean> = _isEnabled.asStateFlow()
    
    private val _currentPresetId = MutableStateFlow(presetManager.getSelectedPresetId())
    val currentPresetId: StateFlow<String> = _currentPresetId.asStateFlow()
    
    /**
     * Five zeros to match the five entries of the built-in presets, replaced by saved levels in
     * init; its length can differ from the device's band count.
     */
    private val _bandLevels = MutableStateFlow(listOf(0, 0, 0, 0, 0))
    val bandLevels: StateFlow<List<Int>> = _bandLevels.asStateFlow()
    
    private val _bandFrequencies = MutableStateFlow<List<String>>(emptyList())
    val bandFrequencies: StateFlow<List<String>> = _bandFrequencies.asStateFlow()
    
    /**
     * Default clamp range in dB*100 (±15 dB), used until initialize reads the device's
     * bandLevelRange.
     */
    private val _minBandLevel = MutableStateFlow(-1500)
    val minBandLevel: StateFlow<Int> = _minBandLevel.asStateFlow()
    
    private val _maxBandLevel = MutableStateFlow(1500)
    val maxBandLevel: StateFlow<Int> = _maxBandLevel.asStateFlow()
    
    // 预设列表
    private val _presets = MutableStateFlow<List<EqualizerPreset>>(emptyList())
    val presets: StateFlow<List<EqualizerPreset>> = _presets.asStateFlow()
    
    /**
     * Neither call touches the effect, which does not exist yet; the cached values are applied
     * later by initialize.
     */
    init {
        loadPresets()
        loadSavedBandLevels()
    }
    
    /**
     * 初始化均衡器
     * @param audioSessionId 音频会话ID
     */
    fun initialize(audioSessionId: Int) {
        // A zero id returns early, keeping any previous effect and session id.
        if (audioSessionId == 0) {
            Log.w(TAG, "Invalid audio session ID: 0")
            return
        }
        
        this.audioSessionId = audioSessionId
        
        // release runs first so only one Equalizer is held; if the constructor then throws,
        // equalizer stays null.
        try {
            // 释放旧的均衡器
            release()
            
            // 创建新的均衡器
            equalizer = Equalizer(0, audioSessionId).apply {
                // 获取频段信息
                val numBands = numberOfBands
                val frequencies = mutableListOf<String>()
                
                for (i in 0 until numBands) {
                    // getCenterFreq reports milliHertz, so 60000 becomes 60 Hz and 14000000
                    // becomes 14000 Hz, shown as "14kHz".
                    val freq = getCenterFreq(i.toShort()) / 1000 // 转换为 Hz
                    // 格式化频率显示
                    frequencies.add(formatFrequency(freq))
                }
                
                _bandFrequencies.value = frequencies
                
                // 获取级别范围
                _minBandLevel.value = bandLevelRange[0].toInt()
                _maxBandLevel.value = bandLevelRange[1].toInt()

                Log.d(TAG, "Equalizer initialized with $numBands bands")
                Log.d(TAG, "Frequencies: $frequencies")
                Log.d(TAG, "Level range: ${_minBandLevel.value} to ${_maxBandLevel.value}")
            }

            // 应用保存的设置
            applyCurrentSettings()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize equalizer: ${e.message}")
            e.printStackTrace()
        }
    }
    
    /**
     * 格式化频率显示
     */
    private fun formatFrequency(hz: Int): String {
        // Integer division truncates: 3600 Hz shows as "3kHz", while 910 stays "910Hz".
        return if (hz >= 1000) "${hz / 1000}kHz" else "${hz}Hz"
    }
    
    /**
     * 设置均衡器开关
     */
    fun setEnabled(enabled: Boolean) {
        // The flow and stored flag change even without an effect, so a later initialize applies
        // them.
        _isEnabled.value = enabled
        presetManager.setEqualizerEnabled(enabled)
        
        try {
            equalizer?.enabled = enabled
            Log.d(TAG, "Equalizer enabled: $enabled")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to set equalizer enabled: ${e.message}")
        }
    }
    
    /**
     * 设置某个频段的级别
     * @param band 频段索引
     * @param level 级别 (dB * 100)
     */
    fun setBandLevel(band: Int, level: Int) {
        // Unlike applyPreset, the level is not clamped here; the effect call runs first, so if it
        // throws, state and persistence stay untouched.
        try {
            equalizer?.setBandLevel(band.toShort(), level.toShort())

            // 更新内部状态
            val currentLevels = _bandLevels.value.toMutableList()
            // A band past the cached list still reaches the effect but is not recorded, although
            // the selection still switches to custom.
            if (band < currentLevels.size) {
                currentLevels[band] = level
                _bandLevels.value = currentLevels

                // 保存当前频段级别
                presetManager.saveCurrentBandLevels(currentLevels)
            }
            
            // 标记为自定义设置
            _currentPresetId.value = "custom"
            // Any band change selects "custom", even when the values equal a preset.
            presetManager.setSelectedPresetId("custom")

        } catch (e: Exception) {
            Log.e(TAG, "Failed to set band level: ${e.message}")
        }
    }
    
    /**
     * 应用预设
     */
    fun applyPreset(preset: EqualizerPreset) {
        _currentPresetId.value = preset.id
        presetManager.setSelectedPresetId(preset.id)

        try {
            // Without an effect the selection is stored but the levels flow keeps its old values.
            val eq = equalizer ?: return
            val numBands = eq.numberOfBands
            val levels = mutableListOf<Int>()
            for (i in 0 until numBands) {
                // 确保级别在有效范围内，预设中缺少的频段置 0
                val level = if (i < preset.bandLevels.size) {
                    preset.bandLevels[i].coerceIn(_minBandLevel.value, _maxBandLevel.value)
                } else {
                    0
                }
                eq.setBandLevel(i.toShort(), level.toShort())
                levels.add(level)
            }

            // 更新状态
            _bandLevels.value = levels
            
            // 保存当前频段级别
            presetManager.saveCurrentBandLevels(levels)

            Log.d(TAG, "Applied preset: ${preset.name}")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to apply preset: ${e.message}")
        }
    }
    
    /**
     * 保存当前设置为自定义预设
     */
    fun saveAsCustomPreset(name: String): EqualizerPreset {
        // Captures the current levels list; the id is "custom_" plus epoch milliseconds.
        val customPreset = EqualizerPreset(
            id = "custom_${System.currentTimeMillis()}",
            name = name,
            bandLevels = _bandLevels.value,
            isCustom = true
        )
        presetManager.saveCustomPreset(customPreset)
        // Reloads so the presets flow includes the new entry.
        loadPresets() // 重新加载预设列表
        return customPreset
    }
    
    /**
     * 删除自定义预设
     */
    fun deleteCustomPreset(presetId: String) {
        presetManager.deleteCustomPreset(presetId)
        loadPresets()
    }
    
    /**
     * 重置为默认状态（平衡）
     */
    fun reset() {
        // Goes through applyPreset, so with no effect it only selects "flat".
        applyPreset(EqualizerPreset.FLAT)
    }
    
    /**
     * 加载预设列表
     */
    private fun loadPresets() {
        _presets.value = presetManager.getAllPresets()
    }
    
    /**
     * 加载保存的频段级别
     */
    private fun loadSavedBandLevels() {
        val savedLevels = presetManager.getCurrentBandLevels()
        // Null means nothing saved yet, so the five zeros remain.
        if (savedLevels != null) {
            _bandLevels.value = savedLevels
        }
    }
    
    /**
     * 应用当前设置
     */
    private fun applyCurrentSettings() {
        val eq = equalizer ?: return

        // Throws up to initialize's catch, skipping all band levels.
        eq.enabled = _isEnabled.value

        _bandLevels.value.forEachIndexed { index, level ->
            if (index < eq.numberOfBands) {
                // A per-band try lets one failing band leave the rest applied.
                try {
                    val clampedLevel = level.coerceIn(_minBandLevel.value, _maxBandLevel.value)
                    eq.setBandLevel(index.toShort(), clampedLevel.toShort())
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to set band $index level: ${e.message}")
                }
            }
        }
    }
    
    /**
     * 获取当前预设
     */
    fun getCurrentPreset(): EqualizerPreset? {
        // Null when no loaded preset carries the selected id.
        return _presets.value.find { it.id == _currentPresetId.value }
    }
    
    /**
     * 刷新预设列表
     */
    fun refreshPresets() {
        loadPresets()
    }
    
    /**
     * 释放资源
     */
    fun release() {
        try {
            // If release throws, the null assignment below is skipped and the old reference stays.
            equalizer?.release()
            equalizer = null
            Log.d(TAG, "Equalizer released")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to release equalizer: ${e.message}")
        }
    }
}
