/*
 * Maps an integer to half its value, truncating toward zero (301 gives 150).
 */
package com.pelnotra.app.ui

internal object MiniPlayerExitOffset : (Int) -> Int {
    override fun invoke(it: Int) = it / 2
}
