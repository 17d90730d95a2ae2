// Stand-in for androidx.constraintlayout.widget.ConstraintLayout (constraintlayout, not served here): the
// project's layouts stack its children from top to bottom, so it is a vertical LinearLayout.
package androidx.constraintlayout.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class ConstraintLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init { orientation = VERTICAL }
}
