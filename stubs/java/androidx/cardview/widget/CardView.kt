// Stand-in for androidx.cardview.widget.CardView (cardview, not served here): a FrameLayout.
package androidx.cardview.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class CardView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
