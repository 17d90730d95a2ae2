package com.pelnotra.app.ui.components

/**
 * Content type for lazy list items: null for every item.
 */
private object NoContentType : (Any?) -> Nothing? {
    /**
     * Returning null puts every item in one shared content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
