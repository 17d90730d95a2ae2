package com.pelnotra.app.ui

/**
 * Returns its argument unchanged; its behaviour matches BottomBarEnterOffset, only the return type is
 * written out.
 */
object BottomBarExitOffset : (Int) -> Int {
    /**
     * Given the full height, the bar ends a whole height below its place.
     */
    override fun invoke(it: Int): Int = it
}
