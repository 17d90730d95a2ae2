// Stand-in for AndroidX core's WindowCompat and WindowInsetsControllerCompat (not served here): the
// light-bar appearance goes to the window's own insets controller.
package androidx.core.view

import android.view.View
import android.view.Window
import android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
import android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS

object WindowCompat {
    @JvmStatic
    fun getInsetsController(window: Window, view: View) = WindowInsetsControllerCompat(window)
}

class WindowInsetsControllerCompat(private val window: Window) {
    var isAppearanceLightStatusBars: Boolean
        get() = isLight(APPEARANCE_LIGHT_STATUS_BARS)
        set(light) = setLight(APPEARANCE_LIGHT_STATUS_BARS, light)

    var isAppearanceLightNavigationBars: Boolean
        get() = isLight(APPEARANCE_LIGHT_NAVIGATION_BARS)
        set(light) = setLight(APPEARANCE_LIGHT_NAVIGATION_BARS, light)

    /**
     * Without an insets controller, this stub reads false and sets nothing; the library falls back
     * to system UI visibility flags.
     */
    private fun isLight(flag: Int) = (window.insetsController?.systemBarsAppearance ?: 0) and flag != 0

    private fun setLight(flag: Int, light: Boolean) {
        window.insetsController?.setSystemBarsAppearance(if (light) flag else 0, flag)
    }
}
