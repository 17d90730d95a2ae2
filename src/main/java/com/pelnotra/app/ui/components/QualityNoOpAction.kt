/*
 * Callback that does nothing, for places that require an action.
 */
package com.pelnotra.app.ui.components

object QualityNoOpAction : () -> Unit {
    override fun invoke() {
        // No-op
    }

}
