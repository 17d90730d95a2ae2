/*
 * Returns the given integer unchanged, as a reusable (Int) -> Int object.
 */
package com.pelnotra.app.ui

object BottomBarEnterOffset : (Int) -> Int {
    override fun invoke(it: Int) = it
}
