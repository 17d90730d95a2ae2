/*
 * Draws the equalizer screen from an EqualizerManager. Each of the manager's state flows is
 * collected as Compose state, so a change in the manager recomposes the switch, the preset chips
 * and the band sliders. User actions go straight back to manager methods: setEnabled, applyPreset,
 * setBandLevel, deleteCustomPreset and saveAsCustomPreset. Two remembered states, presetToDelete
 * and showSaveDialog, link the chips that set them to the dialogs composed after the Scaffold,
 * which appear only while those states are set. VerticalBandSlider stands a stock horizontal
 * Slider upright by swapping its measured size in a custom layout and then rotating it.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.ui.layout.layout
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelnotra.app.player.equalizer.EqualizerManager
import com.pelnotra.app.player.equalizer.EqualizerPreset
import com.pelnotra.app.ui.theme.LightOnSurfaceVariant

/**
 * Shared grey for secondary text. It is internal, so the band level labels here and the offline
 * notice in OnlineScreen use the same theme colour.
 */
internal val GrayText = LightOnSurfaceVariant

/**
 * Equalizer: on/off, the presets (a long list scrolls sideways; custom ones can be deleted), saving
 * the current levels as a preset, and one vertical slider per band.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EqualizerScreen(equalizerManager: EqualizerManager, onBack: () -> Unit) {
    // Each collectAsState reads a manager flow as state, so a new value from the manager
    // recomposes only the parts that read it.
    val isEnabled by equalizerManager.isEnabled.collectAsState()
    val currentPresetId by equalizerManager.currentPresetId.collectAsState()
    val bandLevels by equalizerManager.bandLevels.collectAsState()
    val bandFrequencies by equalizerManager.bandFrequencies.collectAsState()
    // These bounds become the valueRange of the band sliders, so every band is limited to the same
    // minimum and maximum.
    val minLevel by equalizerManager.minBandLevel.collectAsState()
    val maxLevel by equalizerManager.maxBandLevel.collectAsState()
    val presets by equalizerManager.presets.collectAsState()
    // Holds the custom preset waiting for confirmation. The close icon in PresetItemContent sets
    // it, and the delete dialog below is shown only while it is non-null.
    val presetToDelete = remember { mutableStateOf<EqualizerPreset?>(null) }
    // True while the save-preset dialog is open. SaveDialogItemContent sets it, and the dialog's
    // dismiss or save sets it back to false.
    val showSaveDialog = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("均衡器") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } },
                actions = {
                    Switch(checked = isEnabled, onCheckedChange = equalizerManager::setEnabled, modifier = Modifier.semantics { contentDescription = "启用均衡器" })
                }
            )
        }
    ) { padding ->
        Column(Modifier.padding(padding)) {
            // The row's items come from PresetRowBuilder, which gets the presets, the selected id,
            // the apply callback and both dialog states.
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                content = PresetRowBuilder(presets, currentPresetId, equalizerManager::applyPreset, presetToDelete, showSaveDialog)
            )
            Card(Modifier.padding(16.dp)) {
                // The value returned by EqualizerBandsContent is called with the Card's
                // ColumnScope (this) as its argument, together with the level bounds, levels,
                // frequencies, enabled flag and setBandLevel.
                EqualizerBandsContent(maxLevel, minLevel, bandLevels, bandFrequencies, isEnabled, equalizerManager::setBandLevel)(this)
            }
        }
    }

    // Composed after the Scaffold so the dialog is drawn over the screen. The preset captured here
    // is the one handed to DeletePresetAction together with deleteCustomPreset.
    presetToDelete.value?.let { preset ->
        AlertDialog(
            onDismissRequest = CancelDeleteAction(presetToDelete),
            title = { Text("删除预设") },
            text = { Text("删除「${preset.name}」？") },
            confirmButton = { TextButton(onClick = DeletePresetAction(equalizerManager::deleteCustomPreset, preset, presetToDelete)) { Text("删除") } },
            dismissButton = { TextButton(onClick = CancelDeleteAction(presetToDelete)) { Text("取消") } }
        )
    }
    if (showSaveDialog.value) {
        // onSave first calls saveAsCustomPreset with the typed name, then hides the dialog.
        SavePresetDialog(
            onDismiss = { showSaveDialog.value = false },
            onSave = { name ->
                equalizerManager.saveAsCustomPreset(name)
                showSaveDialog.value = false
            }
        )
    }
}

@Composable
fun SavePresetDialog(onDismiss: () -> Unit, onSave: (String) -> Unit) {
    // EqualizerScreen removes this dialog from composition when it closes, so the remembered name
    // starts empty each time the dialog opens.
    val presetName = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("保存预设") },
        text = { OutlinedTextField(value = presetName.value, onValueChange = { presetName.value = it }, label = { Text("预设名称") }, singleLine = true) },
        confirmButton = { TextButton(onClick = SavePresetAction(onSave, presetName)) { Text("保存") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}

/**
 * One band: its level in dB above a slider turned upright, its frequency below.
 */
@Composable
fun VerticalBandSlider(level: Int, minLevel: Int, maxLevel: Int, label: String, enabled: Boolean, onLevelChange: (Int) -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The level is shown divided by 100 as dB, using integer division, which truncates toward
        // zero. For example, 450 shows "4dB" and -150 shows "-1dB".
        Text("${level / 100}dB", color = GrayText, fontSize = 11.sp)
        // onValueChange truncates the float position to an Int, so a drag to 250.7 reports 250.
        Slider(
            value = level.toFloat(),
            onValueChange = { onLevelChange(it.toInt()) },
            valueRange = minLevel.toFloat()..maxLevel.toFloat(),
            enabled = enabled,
            modifier = Modifier
                .semantics { contentDescription = label }
                .height(150.dp)
                .layout { measurable, constraints ->
                    // Measured lying down with the height as its length, then turned a quarter left.
                    val placeable = measurable.measure(Constraints.fixed(constraints.maxHeight, 40.dp.roundToPx()))
                    // Reports the swapped size. A 150dp length and a 40dp thickness give a box
                    // 40dp wide and 150dp tall.
                    layout(placeable.height, placeable.width) {
                        // The offset keeps the centres together. Placing the 150×40 slider at
                        // (-55dp, 55dp) puts its centre at (20dp, 75dp), the middle of the 40×150
                        // box, and the rotation below turns it about that centre.
                        placeable.place((placeable.height - placeable.width) / 2, (placeable.width - placeable.height) / 2)
                    }
                }
                .rotate(-90f)
        )
        // The same label is also the slider's accessibility description.
        Text(label, fontSize = 11.sp)
    }
}

/**
 * Gives every preset the same content type, null.
 */
internal val PresetItemContentType: (EqualizerPreset) -> Any? = { null }

/**
 * Adapts a per-preset content type to the index-based lambda a lazy list expects. The index must
 * lie within items.
 */
internal fun PresetItemContentTypeProvider(contentType: (EqualizerPreset) -> Any?, items: List<EqualizerPreset>): (Int) -> Any? =
    { index -> contentType(items[index]) }

@Composable
internal fun PresetItemContent(
    presets: List<EqualizerPreset>,
    currentPresetId: String,
    onPresetSelect: (EqualizerPreset) -> Unit,
    presetToDelete: MutableState<EqualizerPreset?>,
    index: Int
) {
    // The index must be valid for presets, or this lookup throws.
    val preset = presets[index]
    // A chip shows as selected when its id equals the manager's current preset id. Tapping the
    // chip applies the preset.
    FilterChip(
        selected = preset.id == currentPresetId,
        onClick = { onPresetSelect(preset) },
        label = { Text(preset.name) },
        trailingIcon = if (preset.isCustom) {
            { Icon(Icons.Default.Close, "删除预设", Modifier.size(18.dp).clickable { presetToDelete.value = preset }) }
        } else null
    )
}

@Composable
internal fun SaveDialogItemContent(showSaveDialog: MutableState<Boolean>) {
    // Setting showSaveDialog makes EqualizerScreen compose SavePresetDialog.
    AssistChip(
        onClick = { showSaveDialog.value = true },
        label = { Text("保存预设") },
        leadingIcon = { Icon(Icons.Default.Add, null) }
    )
}
