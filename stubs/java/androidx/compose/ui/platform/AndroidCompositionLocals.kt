// Stand-in for Compose's Android-only composition locals LocalContext and LocalView (Compose for
// Desktop has neither); androidx.activity.compose.setContent provides them.
package androidx.compose.ui.platform

import android.content.Context
import android.view.View
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("CompositionLocal LocalContext not present") }

val LocalView = staticCompositionLocalOf<View> { error("CompositionLocal LocalView not present") }
