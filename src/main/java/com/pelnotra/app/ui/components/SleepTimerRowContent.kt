/*
 * Shows the remaining sleep-timer time as a small label above a large minutes:seconds readout,
 * with a delete button on the right that calls onCancelTimer. The minutes and seconds are fixed
 * when the object is built, so the readout only changes when a new instance is made with new
 * values.
 */
package com.pelnotra.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pelnotra.app.ui.theme.AppleMusicRed

internal class SleepTimerRowContent(
    private val onCancelTimer: () -> Unit,
    private val minutes: Int,
    private val seconds: Int
) {
    @Composable
    operator fun invoke() {
        // SpaceBetween pushes the text column to the start and the button to the end of the
        // full-width row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "剩余时间",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp
                )

                Text(
                    text = String.format("%d:%02d", minutes, seconds),
                    color = AppleMusicRed,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            IconButton(
                onClick = onCancelTimer
            ) {
                Icon(
                    imageVector = Icons.Default.Delete,
                    contentDescription = "取消倒计时",
                    tint = MaterialTheme.colorScheme.onSurface
                )
            }
        }
    }
}
