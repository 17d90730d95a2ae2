/*
 * Ignores its argument and returns null for every input.
 */
package com.pelnotra.app.ui.screens

private object LibrarySongsNullFunction : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
