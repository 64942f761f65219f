/*
 * Shows comments in a RecyclerView: each non-null entry of the inherited items list becomes a
 * comment row, and each null entry becomes a progress-spinner row. getItemViewType turns nullness
 * into a view type, onCreateViewHolder inflates the matching layout, and onBindViewHolder passes
 * comment rows to CommentPostViewHolder.setData with the adapter's context and listener. setData
 * fills the row and shows an edit button only for the signed-in author. It also wires the like
 * button, which tells the listener, changes the CommentPost object in place and then repaints
 * through updateLikeCommentStatus.
 */
package com.dortetro.socplay.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import ads.AdThrottle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import utils.TimeUtils
import com.bumptech.glide.Glide
import com.dortetro.socplay.R
import com.dortetro.socplay.models.CommentPost
import com.dortetro.socplay.models.User
import de.hdodenhof.circleimageview.CircleImageView
import app.interfaces.OnCommentPostListener

class CommentPostBaseAdapter : CommentPostAdapter<RecyclerView.ViewHolder> {
    var loading: Boolean = false
    var finished: Boolean = false

    var lastVisibleItem: Int = 0
    var totalItemCount: Int = 0
    private var visibleThreshold = 5
    private var VIEW_LOAD_MORE = 0
    private val VIEW_ITEM = 1

    private var context: Context
    var index: Int = 1

    /**
     * Receives edit, like, dislike and login requests from rows. It is handed to each row at bind
     * time, so setting it later affects only rows bound after that.
     */
    var onCommentPostListener: OnCommentPostListener? = null

    class CommentPostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgAvatar: CircleImageView = itemView.findViewById(R.id.img_avatar)
        var layoutContentComment: ConstraintLayout = itemView.findViewById(R.id.layout_content_comment)

        var tvName: TextView = itemView.findViewById(R.id.tv_name)
        var tvContent: TextView = itemView.findViewById(R.id.tv_content)

        var btnLike: TextView = itemView.findViewById(R.id.tv_like)
        var tvTime: TextView = itemView.findViewById(R.id.tv_time)
        var btnEdit: TextView = itemView.findViewById(R.id.tv_edit)

        var imgLiked: ImageView = itemView.findViewById(R.id.img_liked)
        var tvNumberLike: TextView = itemView.findViewById(R.id.tv_number_like)

        /**
         * Each view state is set on every bind, because holders are recycled and would otherwise
         * keep the previous comment's edit button, colour or like count.
         */
        fun setData(context: Context, commentPost: CommentPost, onCommentPostListener: OnCommentPostListener?) {
            // Hidden first so it stays hidden when the comment has no user, since the whole user
            // block below is then skipped.
            btnEdit.visibility = View.GONE
            commentPost.user?.let { user ->
                if (user.avatar.isNullOrEmpty()) {
                    imgAvatar.setImageResource(R.drawable.avatar)
                } else {
                    Glide.with(itemView)
                        .load(user.avatar)
                        .placeholder(R.drawable.ic_placeholder)
                        .into(imgAvatar)
                }
                // A null or empty full name falls back to the handle, so username "abc" shows as
                // "@abc".
                tvName.text = if (user.fullname.isNullOrEmpty()) {
                    "@" + user.username
                } else user.fullname

                // Reads the stored id of the signed-in user, with -1 as the default when none is
                // stored.
                val userIdInSharedPreferences = context.getSharedPreferences("tio_football", 0).let { sharedPreferences ->
                    sharedPreferences.edit()
                    sharedPreferences.getInt(User.TAG_ID, -1)
                }
                // The extra -1 check keeps the edit button hidden when the stored id and the
                // author's id are both -1.
                if (user.id == userIdInSharedPreferences && user.id != -1) {
                    btnEdit.visibility = View.VISIBLE
                    btnEdit.setOnClickListener {
                        onCommentPostListener?.onEditComment(commentPost)
                    }
                } else {
                    btnEdit.visibility = View.GONE
                }
            }

            tvContent.text = commentPost.content

            tvTime.text = TimeUtils.formatTime(context, commentPost.date)
            if (commentPost.isLike) {
                btnLike.setTextColor(context.resources.getColor(R.color.liked_color))
            } else {
                btnLike.setTextColor(context.resources.getColor(R.color.dark_color))
            }
            // INVISIBLE rather than GONE keeps the icon and count in the layout, so a count of 0
            // hides them without shifting the row.
            if (commentPost.numberLike > 0) {
                tvNumberLike.text = commentPost.numberLike.toString()
                imgLiked.visibility = View.VISIBLE
                tvNumberLike.visibility = View.VISIBLE
            } else {
                tvNumberLike.text = ""
                imgLiked.visibility = View.INVISIBLE
                tvNumberLike.visibility = View.INVISIBLE
            }

            // The handler captures this bind's commentPost and listener, and rebinding replaces
            // it, so a recycled row acts on its current comment.
            btnLike.setOnClickListener {
                // A result of -1 means no signed-in user, and the tap then goes to onLogin without
                // changing any like state.
                val userId = User.getUserId(AdThrottle(context))
                if (userId != -1) {
                    if (commentPost.isLike) {
                        // With no listener the tap does nothing, so the like state changes only
                        // after the listener has been told.
                        if (onCommentPostListener == null) return@setOnClickListener
                        onCommentPostListener.onDislikeComment(commentPost)

                        // The model is changed in place after the listener call. For example, a
                        // liked comment with 3 likes becomes unliked with 2, and a liked comment
                        // with 1 like drops to 0 and its count is hidden.
                        commentPost.isLike = false
                        commentPost.numberLike = commentPost.numberLike - 1
                    } else {
                        if (onCommentPostListener == null) return@setOnClickListener
                        onCommentPostListener.onLikeComment(commentPost)

                        commentPost.isLike = true
                        commentPost.numberLike = commentPost.numberLike + 1
                    }

                    // Repaints only the colour and the count, not the whole row.
                    updateLikeCommentStatus(context, commentPost)
                } else {
                    onCommentPostListener?.onLogin()
                }
            }
        }

        /**
         * Repeats the colour and count logic of setData, so both places must keep the same colours
         * and the same "greater than 0" rule.
         */
        private fun updateLikeCommentStatus(context: Context, commentPost: CommentPost) {
            if (commentPost.isLike) {
                btnLike.setTextColor(context.resources.getColor(R.color.liked_color))
            } else {
                btnLike.setTextColor(context.resources.getColor(R.color.dark_color))
            }
            if (commentPost.numberLike > 0) {
                tvNumberLike.text = commentPost.numberLike.toString()
                imgLiked.visibility = View.VISIBLE
                tvNumberLike.visibility = View.VISIBLE
            } else {
                tvNumberLike.text = ""
                imgLiked.visibility = View.INVISIBLE
                tvNumberLike.visibility = View.INVISIBLE
            }
        }
    }

    class LoadMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var progressLoadMore: ProgressBar = itemView.findViewById(R.id.progress_load_more)
    }

    /**
     * Replaces any existing items with the given comments, and index starts at 1.
     */
    constructor(context: Context, listCommentPost: List<CommentPost>, recyclerView: RecyclerView) {
        this.context = context
        this.index = 1

        items.clear()
        items.addAll(listCommentPost)
    }

    override fun getItemViewType(position: Int): Int {
        // Null entries mark the load-more position; for example, a list that ends with null shows
        // a spinner as its last row.
        return if (items[position] != null) VIEW_ITEM else VIEW_LOAD_MORE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CommentPostViewHolder) {
            val commentPost = items[position]
            // Null entries get VIEW_LOAD_MORE and a LoadMoreViewHolder, so this branch only sees
            // comments.
            if (commentPost != null) {
                holder.setData(context, commentPost, onCommentPostListener)
            }
        } else if (holder is LoadMoreViewHolder) {
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than VIEW_ITEM gets the load-more layout.
        return if (viewType == VIEW_ITEM) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_comment, parent, false)
            CommentPostViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_load_more, parent, false)
            LoadMoreViewHolder(view)
        }
    }
}
