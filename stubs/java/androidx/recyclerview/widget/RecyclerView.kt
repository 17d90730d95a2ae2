// Stand-in for androidx.recyclerview.widget.RecyclerView, its Adapter, ViewHolder and LayoutManager
// (recyclerview, not served here): a LinearLayout that creates and binds a view for every item of its
// adapter, as a list or, under a GridLayoutManager, in rows of spanCount items.
package androidx.recyclerview.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * Each item's view is created and bound at once, and holders are never reused, unlike androidx,
 * which binds only the items in view and recycles holders.
 */
open class RecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var layoutManager: LayoutManager = LinearLayoutManager(VERTICAL)
    private var adapter: Adapter<*>? = null

    init { orientation = VERTICAL }

    fun setLayoutManager(layout: LayoutManager) { layoutManager = layout; bindAll() }
    fun setAdapter(adapter: Adapter<*>?) { this.adapter?.recyclerView = null; this.adapter = adapter; adapter?.recyclerView = this; bindAll() }
    fun getAdapter(): Adapter<*>? = adapter
    /**
     * Does nothing here; in androidx the flag lets adapter changes skip a resize of the
     * RecyclerView.
     */
    fun setHasFixedSize(hasFixedSize: Boolean) {}

    @Suppress("UNCHECKED_CAST")
    internal fun bindAll() {
        removeAllViews()
        val adapter = adapter as Adapter<ViewHolder>? ?: return
        val span = (layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val manager = layoutManager
        orientation = if (manager is LinearLayoutManager && span == 1) manager.orientation else VERTICAL
        var row: LinearLayout? = null
        for (position in 0 until adapter.getItemCount()) {
            val holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position))
            adapter.onBindViewHolder(holder, position)
            if (span == 1) { addView(holder.itemView); continue }
            if (position % span == 0) row = LinearLayout(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }
            row!!.addView(holder.itemView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        if (span > 1 && adapter.getItemCount() % span != 0) row!!.weightSum = span.toFloat()
    }

    abstract class LayoutManager

    abstract class ViewHolder(@JvmField val itemView: View)

    abstract class Adapter<VH : ViewHolder> {
        internal var recyclerView: RecyclerView? = null
        abstract fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH
        abstract fun onBindViewHolder(holder: VH, position: Int)
        abstract fun getItemCount(): Int
        open fun getItemViewType(position: Int) = 0
        fun notifyDataSetChanged() { recyclerView?.bindAll() }
    }
}

open class LinearLayoutManager(@JvmField val orientation: Int) : RecyclerView.LayoutManager()

/** Made with no span count given: two columns. */
class GridLayoutManager @JvmOverloads constructor(@JvmField val spanCount: Int = 2) : RecyclerView.LayoutManager()
