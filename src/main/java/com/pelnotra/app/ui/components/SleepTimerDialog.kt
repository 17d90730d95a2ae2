/*
 * Shows the sleep timer dialog. While a timer runs, it shows the remaining minutes and seconds
 * with a cancel row, then the preset minute choices, then a custom entry. Two pieces of state live
 * only as long as the dialog is composed: whether the custom field is open, and its text. Presets
 * and the custom field both pass onSetTimer and onDismiss, together with the minutes, to small
 * action builders that the clickable rows and the confirm icon use.
 */
package com.pelnotra.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * Preset durations in minutes, listed top to bottom in this order.
 */
private val SleepTimerPresets = listOf(15, 30, 45, 60, 90)

/**
 * Sleep timer: the remaining time with its cancel button while a timer runs, preset durations,
 * and a custom number of minutes.
 */
@Composable
fun SleepTimerDialog(
    remainingMs: Long,
    onSetTimer: (Long) -> Unit,
    onCancelTimer: () -> Unit,
    onDismiss: () -> Unit
) {
    // Remembered without keys, so both values start over as hidden and empty whenever the dialog
    // leaves composition and comes back.
    val showCustomInput = remember { mutableStateOf(false) }
    val customMinutes = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("定时关闭") },
        text = {
            Column {
                if (remainingMs > 0) {
                    // Milliseconds are split into whole minutes and leftover seconds: 125000 ms
                    // gives 125000/60000 = 2 minutes and 125000/1000 % 60 = 5 seconds. The
                    // trailing () calls the returned composable at once. A remainingMs of zero or
                    // less hides this row.
                    SleepTimerRowContent(onCancelTimer, (remainingMs / 60000).toInt(), (remainingMs / 1000 % 60).toInt())()
                }
                SleepTimerPresets.forEach { minutes ->
                    Text(
                        "$minutes 分钟",
                        Modifier.fillMaxWidth().clickable(onClick = SetTimerAction(onSetTimer, minutes, onDismiss)).padding(12.dp)
                    )
                }
                // While showCustomInput is true, the text field takes the place of the 自定义 row.
                if (showCustomInput.value) {
                    // KeyboardType.Number only picks the keyboard layout; the text that is kept
                    // depends on CustomMinutesFilter.
                    OutlinedTextField(
                        value = customMinutes.value,
                        onValueChange = CustomMinutesFilter(customMinutes),
                        label = { Text("分钟") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        trailingIcon = {
                            IconButton(onClick = CustomMinutesConfirmAction(onSetTimer, onDismiss, customMinutes)) {
                                // Called at once, like the remaining-time row. It is built from
                                // the current customMinutes text.
                                CustomMinutesCheckIcon(customMinutes)()
                            }
                        }
                    )
                } else {
                    Text(
                        "自定义",
                        Modifier.fillMaxWidth().clickable(onClick = ShowCustomInputAction(showCustomInput)).padding(12.dp)
                    )
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("关闭") } }
    )
}
