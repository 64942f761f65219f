/*
 * Holds an ordered, nullable list of comments for a RecyclerView and lets subclasses supply the
 * view holders. Inserting at a position and updating in place notify just the affected row, while
 * removals, bulk adds and clears refresh the whole list. Ids come from comment ids, with stable
 * ids enabled.
 */
package com.dortetro.socplay.ui.adapters

import androidx.recyclerview.widget.RecyclerView

import com.dortetro.socplay.models.CommentPost

abstract class CommentPostAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    var items: MutableList<CommentPost?> = ArrayList()

    open fun add(post: CommentPost?) {
        items.add(post)
    }

    open fun add(position: Int, commentPost: CommentPost) {
        items.add(position, commentPost)
        notifyItemInserted(position)
    }

    /**
     * Only the first non-null comment with a matching id is replaced and redrawn; no match means
     * no change.
     */
    open fun setCommentPost(commentPost: CommentPost) {
        for (i in items.indices) {
            if (items[i] != null && items[i]!!.id == commentPost.id) {
                items[i] = commentPost
                notifyItemChanged(i)
                break
            }
        }
    }

    open fun remove(post: CommentPost?) {
        items.remove(post)
        notifyDataSetChanged()
    }

    open fun addAll(list: MutableList<CommentPost>?) {
        if (list != null) {
            items.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        // A comment with id 7 gives 7; a null row gives -1.
        return (if (getItem(position) != null) getItem(position)!!.id else -1).toLong()
    }

    open fun getItem(position: Int): CommentPost? {
        return items[position]
    }

    open fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    init {
        setHasStableIds(true)
    }
}
