package com.pelnotra.app.ui

/**
 * Returns its argument unchanged, so it can serve wherever an Int mapping is expected.
 */
object IdentityInt1 : (Int) -> Int {
    override fun invoke(it: Int) = it
}
