/*
 * Keeps an ordered list of channels that may contain null rows, hands it to RecyclerView and
 * refreshes the whole list after each change. Subclasses supply the view holders. Ids come from
 * channel ids so stable ids work, and lastChannel finds the newest real entry.
 */
package com.dortetro.socplay.ui.adapters

import androidx.recyclerview.widget.RecyclerView

import com.dortetro.socplay.models.Channel

abstract class ChannelAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    /**
     * Null entries are allowed; getItemId maps them to -1 and lastChannel skips them.
     */
    var items: MutableList<Channel?> = ArrayList()

    open fun add(post: Channel?) {
        items.add(post)
        notifyDataSetChanged()
    }

    open fun add(position: Int, channel: Channel) {
        items.add(position, channel)
        notifyDataSetChanged()

    }
    /**
     * Replaces only the first non-null row whose id matches; if none matches, nothing changes and
     * no refresh happens.
     */
    open fun setPost(channel: Channel) {
        for (i in items.indices) {
            if (items[i] != null && items[i]!!.id == channel.id) {
                items[i] = channel
                notifyDataSetChanged()
                break
            }
        }
    }
    /**
     * Removes the first entry equal to post, which may be a null row.
     */
    open fun remove(post: Channel?) {
        items.remove(post)
        notifyDataSetChanged()
    }

    open fun addAll(list: MutableList<Channel>?) {
        if (list != null) {
            items.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        // A channel with id 42 gives 42; a null row gives -1.
        return (if (getItem(position) != null) getItem(position)!!.id else -1).toLong()
    }

    open fun getItem(position: Int): Channel? {
        return items[position]
    }

    //xoa channel
    open fun remove(id: Int) {
        // Walks backwards so removeAt never shifts rows still to be checked. Every row with this
        // id is removed; a null row (the loading placeholder) is kept.
        var i: Int = items.size - 1
        while (i >= 0) {
            if (items[i]?.id == id) {
                items.removeAt(i)
            }
            i--
        }
        notifyDataSetChanged()
    }

    open fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    init {
        // Tells RecyclerView to use the getItemId values to keep row identity across
        // notifyDataSetChanged.
        setHasStableIds(true)
    }

    // last non-null channel in the list
    open val lastChannel: Channel?
        get() {
            for (i in items.indices.reversed()) {
                if (items[i] != null) {
                    return items[i]!!
                }
            }
            return null
        }
}
