// Stand-in for androidx.navigation.ui's BottomNavigationView.setupWithNavController (navigation-ui, not
// served here): selecting an item navigates to the destination of the same id, and the destination shown
// is the item checked.
package androidx.navigation.ui

import androidx.navigation.fragment.NavController
import com.google.android.material.bottomnavigation.BottomNavigationView

fun BottomNavigationView.setupWithNavController(navController: NavController) {
    // An unknown id throws here; the library returns false.
    onItemSelected = { id -> navController.navigate(id); true }
    navController.addOnDestinationChangedListener { id -> check(id) }
}
