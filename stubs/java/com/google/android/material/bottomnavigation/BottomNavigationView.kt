// Stand-in for com.google.android.material.bottomnavigation.BottomNavigationView (material, not served
// here): a row of labelled items read from the menu resource that app:menu names; the checked item is
// drawn on its active indicator colour.
package com.google.android.material.bottomnavigation

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.XmlResourceParser
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

class BottomNavigationView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    private val items = LinkedHashMap<Int, TextView>()
    internal var onItemSelected: ((Int) -> Boolean)? = null
    /**
     * Stored but never read: each label always shows, unlike Material, where this mode decides
     * which labels show.
     */
    var labelVisibilityMode = LABEL_VISIBILITY_AUTO
    var itemActiveIndicatorColor: ColorStateList? = null
        set(value) { field = value; check(selectedItemId) }

    /** Setting it selects that item, as a tap on it does. */
    var selectedItemId: Int
        get() = checkedId
        set(id) { if (onItemSelected?.invoke(id) != false) check(id) }
    private var checkedId = 0

    init {
        orientation = HORIZONTAL
        val menu = (0 until attrs.attributeCount).firstOrNull { attrs.getAttributeName(it) == "menu" }?.let { attrs.getAttributeResourceValue(it, 0) } ?: 0
        val parser = context.resources.getXml(menu)
        while (parser.next() != XmlResourceParser.END_DOCUMENT) {
            if (parser.eventType != XmlResourceParser.START_TAG || parser.name != "item") continue
            val id = parser.getAttributeResourceValue(ANDROID, "id", 0)
            val titleRes = parser.getAttributeResourceValue(ANDROID, "title", 0)
            val item = TextView(context)
            item.text = if (titleRes != 0) context.getString(titleRes) else parser.getAttributeValue(ANDROID, "title")
            item.gravity = Gravity.CENTER
            item.setPadding(0, 24, 0, 24)
            item.setOnClickListener { selectedItemId = id }
            addView(item, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            items[id] = item
        }
    }

    internal fun check(id: Int) {
        if (id == 0) return
        checkedId = id
        items.forEach { (itemId, view) ->
            view.isSelected = itemId == id
            // Colours the whole item, where Material draws a pill behind the icon; items here are
            // text only.
            view.setBackgroundColor(if (itemId == id) itemActiveIndicatorColor?.defaultColor ?: 0 else 0)
        }
    }

    companion object {
        const val LABEL_VISIBILITY_AUTO = -1
        const val LABEL_VISIBILITY_LABELED = 1
        private const val ANDROID = "http://schemas.android.com/apk/res/android"
    }
}
