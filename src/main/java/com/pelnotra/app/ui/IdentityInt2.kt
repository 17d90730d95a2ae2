package com.pelnotra.app.ui

/**
 * Returns its argument unchanged; its behaviour matches IdentityInt1, only the return type is
 * written out.
 */
object IdentityInt2 : (Int) -> Int {
    override fun invoke(it: Int): Int = it
}
