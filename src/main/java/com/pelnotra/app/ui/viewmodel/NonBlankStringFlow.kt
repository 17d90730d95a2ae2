/*
 * Wraps an upstream string flow so each collector receives only non-blank values, through
 * NonBlankFilterCollector.
 */
package com.pelnotra.app.ui.viewmodel

internal class NonBlankStringFlow(private val upstream: kotlinx.coroutines.flow.Flow<String>) : kotlinx.coroutines.flow.Flow<String> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String>) {
        upstream.collect(NonBlankFilterCollector(collector))
    }
}
