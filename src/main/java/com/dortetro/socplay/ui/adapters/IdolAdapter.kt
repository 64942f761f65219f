/*
 * Base RecyclerView adapter that keeps a mutable list of nullable Idol entries and sends change
 * notifications after most edits. Null entries are allowed so subclasses can use them as
 * placeholder rows.
 */
package com.dortetro.socplay.ui.adapters

import androidx.recyclerview.widget.RecyclerView
import com.dortetro.socplay.models.Idol

abstract class IdolAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    var items: MutableList<Idol?> = ArrayList()

    init {
        // Stable ids come from getItemId, which returns the idol's id, or -1 for a null entry.
        setHasStableIds(true)
    }

    open fun add(position: Int, idol: Idol) {
        items.add(position, idol)
        notifyItemInserted(position)
    }

    /**
     * Appends without any notify call, unlike the other mutators.
     */
    open fun add(idol: Idol?) {
        items.add(idol)
    }

    open fun addAll(listIdol: List<Idol>?) {
        if (listIdol != null) {
            items.addAll(listIdol)
            notifyDataSetChanged()
        }
    }

    open fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    open fun getItem(position: Int): Idol? {
        return items[position]
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        return (if (getItem(position) != null) getItem(position)!!.id else -1).toLong()
    }

    open fun remove(idol: Idol?) {
        items.remove(idol)
        notifyDataSetChanged()
    }

    open fun setIdol(idol: Idol) {
        for (i in items.indices) {
            if (items[i] != null
                && items[i]!!.id == idol.id
            ) {
                // Only the first entry with the same id is replaced and redrawn. If no entry
                // matches, nothing changes.
                items[i] = idol
                notifyItemChanged(i)
                break
            }
        }
    }
}
