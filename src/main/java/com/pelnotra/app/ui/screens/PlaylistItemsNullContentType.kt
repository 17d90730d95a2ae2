package com.pelnotra.app.ui.screens

/** Default content type for list items: null for every item. */
object PlaylistItemsNullContentType : (Any) -> Any? {
    /**
     * A null content type puts every item in one reuse group.
     */
    override fun invoke(it: Any): Any? = null
}
