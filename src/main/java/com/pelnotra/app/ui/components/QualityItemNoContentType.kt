/*
 * Content-type function that returns null for any item, giving rows one type.
 */
package com.pelnotra.app.ui.components

object QualityItemNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }

}
