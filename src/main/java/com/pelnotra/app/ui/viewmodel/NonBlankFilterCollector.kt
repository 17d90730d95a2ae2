/*
 * Forwards values downstream only when they are not blank, so empty or whitespace-only strings are
 * dropped.
 */
package com.pelnotra.app.ui.viewmodel

internal class NonBlankFilterCollector(private val downstream: kotlinx.coroutines.flow.FlowCollector<String>) : kotlinx.coroutines.flow.FlowCollector<String> {
    override suspend fun emit(value: String) {
        if (value.isNotBlank()) {
            downstream.emit(value)
        }
    }
}
