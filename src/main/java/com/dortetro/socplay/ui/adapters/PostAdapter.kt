/*
 * Keeps a mutable list of nullable posts as the data for a RecyclerView adapter whose subclasses
 * supply the view holders. Most changes edit the list and then send a notify call so the view
 * redraws, and row ids come from post ids.
 */
package com.dortetro.socplay.ui.adapters

import androidx.recyclerview.widget.RecyclerView
import com.dortetro.socplay.models.Post

abstract class PostAdapter<VH : RecyclerView.ViewHolder?> : RecyclerView.Adapter<VH>() {
    var items: MutableList<Post?> = ArrayList()

    init {
        setHasStableIds(true)
    }

    open fun add(position: Int, item: Post) {
        items.add(position, item)
        notifyItemInserted(position)
    }

    /**
     * Appends without any notify call, so the view is not told of this change here.
     */
    open fun add(item: Post?) {
        items.add(item)
    }

    /**
     * A null list is ignored and sends no notification.
     */
    open fun addAll(items: List<Post>?) {
        if (items != null) {
            this.items.addAll(items)
            notifyDataSetChanged()
        }
    }

    open fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    open fun getItem(position: Int): Post? {
        return items.get(position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A post with id 42 gives 42L, and a null slot gives -1.
     */
    override fun getItemId(position: Int): Long {
        return (if (getItem(position) != null) getItem(position)!!.id else -1).toLong()
    }

    open fun remove(item: Post?) {
        // Removes the first equal entry and refreshes every row, even when nothing matched.
        items.remove(item)
        notifyDataSetChanged()
    }

    // Replaces the first item with the same id and refreshes only that row.
    open fun setPost(post: Post) {
        // If no post has a matching id, nothing changes and no notification is sent.
        for (i in items.indices) {
            if (items.get(i) != null && items.get(i)!!.id == post.id) {
                items.set(i, post)
                notifyItemChanged(i)
                return
            }
        }
    }
}
