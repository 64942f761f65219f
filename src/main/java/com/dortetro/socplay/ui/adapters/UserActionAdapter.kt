/*
 * Keeps a mutable list of nullable UserAction entries behind a RecyclerView adapter and leaves
 * holder creation and binding to subclasses. Stable ids come from each action's id. Every mutator
 * except the single-argument add notifies the RecyclerView after changing the list, so a caller of
 * that add must send its own notification.
 */
package com.dortetro.socplay.ui.adapters

import androidx.recyclerview.widget.RecyclerView
import com.dortetro.socplay.models.UserAction

abstract class UserActionAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    var items = mutableListOf<UserAction?>()

    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // Every null entry reports -1, so null rows all share that one id.
        return (if (getItem(position) != null) getItem(position)!!.id else -1).toLong()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    open fun getItem(position: Int): UserAction? {
        return items[position]
    }

    /**
     * Only the first entry with a matching id is replaced and redrawn. If no id matches, the list
     * is left as it is.
     */
    open fun setUserAction(userAction: UserAction) {
        for (i in items.indices) {
            if (items[i] != null) {
                if (items[i]!!.id == userAction.id) {
                    items[i] = userAction
                    notifyItemChanged(i)
                    break
                }
            }
        }
    }

    open fun add(userAction: UserAction?) {
        items.add(userAction)
    }

    open fun add(position: Int, userAction: UserAction) {
        items.add(position, userAction)
        notifyItemInserted(position)
    }

    open fun addAll(userActions: List<UserAction>?) {
        if (userActions != null) {
            items.addAll(userActions)
            notifyDataSetChanged()
        }
    }

    open fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    open fun remove(userAction: UserAction?) {
        // MutableList.remove drops only the first equal entry, and passing null drops the first
        // null row. A full data set change is sent even when nothing was removed.
        items.remove(userAction)
        notifyDataSetChanged()
    }
}
