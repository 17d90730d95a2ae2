/*
 * Handles a preset choice by setting a timer of the given minutes, in milliseconds, and then
 * running onDismiss.
 */
package com.pelnotra.app.ui.components

internal class SetTimerAction(
    private val onSetTimer: (Long) -> Unit,
    private val minutes: Int,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onSetTimer(minutes * 60 * 1000L)
        onDismiss()
    }
}
