/*
 * Each emitted URL is passed straight to ApiClient.updateBaseUrl, with no filtering.
 */
package com.pelnotra.app.ui.viewmodel

import com.pelnotra.app.data.api.ApiClient
import kotlinx.coroutines.flow.FlowCollector

internal object BaseUrlCollector : FlowCollector<String> {
        override suspend fun emit(url: String) {
            ApiClient.updateBaseUrl(url)
        }
    }
