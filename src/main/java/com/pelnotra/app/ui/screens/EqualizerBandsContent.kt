/*
 * Draws the equalizer band controls: a header row showing the top and bottom of the level range,
 * then one vertical slider per entry in bandLevels, labelled by the frequency at the same index.
 * Slider moves go out through onBandLevelChange as (band index, new level), so the caller holds
 * the levels and must pass new bandLevels for a slider to move.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The content of the equalizer detail card: a dB-scale row and the vertical band
 * sliders with their frequency labels.
 */
internal class EqualizerBandsContent(
    private val maxLevel: Int,
    private val minLevel: Int,
    private val bandLevels: List<Int>,
    private val bandFrequencies: List<String>,
    private val isEnabled: Boolean,
    private val onBandLevelChange: (Int, Int) -> Unit,
) {

	@Composable
	operator fun invoke(columnScope: ColumnScope) {
		Column(
			modifier = Modifier.padding(16.dp),
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.Start
		) {
			Row(
				modifier = Modifier.fillMaxWidth(),
				horizontalArrangement = Arrangement.SpaceBetween,
				verticalAlignment = Alignment.Top
			) {
				// Levels are in hundredths of a dB, and integer division truncates, so maxLevel
				// 1500 shows "+15dB" and 1250 shows "+12dB".
				Text(
					text = "+${maxLevel / 100}dB",
					color = GrayText,
					fontSize = 11.sp
				)
				Spacer(modifier = Modifier.weight(1f))
				// No sign is added here: a negative minLevel such as -1500 keeps its own minus and
				// shows "-15dB".
				Text(
					text = "${minLevel / 100}dB",
					color = GrayText,
					fontSize = 11.sp
				)
			}
			Spacer(modifier = Modifier.height(8.dp))
			Row(
				modifier = Modifier.fillMaxWidth().height(200.dp),
				horizontalArrangement = Arrangement.SpaceEvenly,
				verticalAlignment = Alignment.Top
			) {
				// The slider count follows bandLevels; if there is no frequency at an index, that
				// band gets an empty label instead of failing.
				bandLevels.forEachIndexed { index, level ->
					val label = bandFrequencies.getOrNull(index) ?: ""
					// Keyed on the band index so each slider reports its own band
					val onLevelChange = remember(onBandLevelChange, index) {
						{ newLevel: Int -> onBandLevelChange(index, newLevel) }
					}
					// All sliders share one min/max range and are all disabled together when
					// isEnabled is false.
					VerticalBandSlider(
						level = level,
						minLevel = minLevel,
						maxLevel = maxLevel,
						label = label,
						enabled = isEnabled,
						onLevelChange = onLevelChange
					)
				}
			}
		}
	}
}
