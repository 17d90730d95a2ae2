/*
 * Persists the equalizer settings in a private SharedPreferences file: the on/off switch, the
 * selected preset id, the current band levels as a comma-separated string, and the custom presets
 * as a Gson JSON array. Each write goes through apply, so it is saved in the background. Custom
 * presets are always read as a whole list, changed, then written back whole.
 */
package com.pelnotra.app.player.equalizer

import android.content.Context
import com.google.gson.Gson

/**
 * 均衡器设置的持久化（SharedPreferences "equalizer_prefs"）：开关、选中的预设、当前频段级别、自定义预设
 */
class EqualizerPresetManager(context: Context) {

    private val prefs = context.getSharedPreferences("equalizer_prefs", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun isEqualizerEnabled(): Boolean = prefs.getBoolean(KEY_ENABLED, false)

    fun setEqualizerEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_ENABLED, enabled).apply()
    }

    /**
     * When nothing has been selected yet, this falls back to the flat preset's id.
     */
    fun getSelectedPresetId(): String = prefs.getString(KEY_SELECTED, null) ?: EqualizerPreset.FLAT.id

    fun setSelectedPresetId(id: String) {
        prefs.edit().putString(KEY_SELECTED, id).apply()
    }

    /**
     * For example, [3, -2, 0] is stored as "3,-2,0". Reading splits on commas and drops any part
     * that is not an integer.
     */
    fun saveCurrentBandLevels(levels: List<Int>) {
        prefs.edit().putString(KEY_BAND_LEVELS, levels.joinToString(",")).apply()
    }

    /** Null when nothing was saved. */
    fun getCurrentBandLevels(): List<Int>? =
        prefs.getString(KEY_BAND_LEVELS, null)?.split(",")?.mapNotNull { it.toIntOrNull() }

    /** A preset with the same id is replaced. */
    fun saveCustomPreset(preset: EqualizerPreset) {
        // Filtering out the old entry and appending the new one moves a replaced preset to the end
        // of the list.
        saveCustomPresets(getCustomPresets().filter { it.id != preset.id } + preset)
    }

    fun deleteCustomPreset(id: String) {
        saveCustomPresets(getCustomPresets().filter { it.id != id })
    }

    /** System presets first, then the custom ones in the order they were saved. */
    fun getAllPresets(): List<EqualizerPreset> = EqualizerPreset.getSystemPresets() + getCustomPresets()

    /**
     * Empty when no custom preset has been saved yet.
     */
    private fun getCustomPresets(): List<EqualizerPreset> =
        prefs.getString(KEY_CUSTOM_PRESETS, null)
            ?.let { gson.fromJson(it, Array<EqualizerPreset>::class.java).toList() }
            ?: emptyList()

    private fun saveCustomPresets(presets: List<EqualizerPreset>) {
        prefs.edit().putString(KEY_CUSTOM_PRESETS, gson.toJson(presets)).apply()
    }

    companion object {
        private const val KEY_ENABLED = "enabled"
        private const val KEY_SELECTED = "selected_preset_id"
        private const val KEY_BAND_LEVELS = "band_levels"
        private const val KEY_CUSTOM_PRESETS = "custom_presets"
    }
}
