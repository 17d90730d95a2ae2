// Stand-in for androidx.navigation's Activity.findNavController(viewId) (navigation-runtime, not served
// here for Views): the controller of the NavHostFragment inside the view with that id.
package androidx.navigation

import android.app.Activity
import android.view.View
import androidx.navigation.fragment.NavController

/**
 * A missing view gives IllegalStateException here; the library throws IllegalArgumentException.
 */
fun Activity.findNavController(viewId: Int): NavController =
    findViewById<View>(viewId)?.tag as? NavController ?: throw IllegalStateException("View $viewId does not have a NavController set")
