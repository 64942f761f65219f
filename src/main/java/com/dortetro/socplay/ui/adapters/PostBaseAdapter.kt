/*
 * Shows a scrolling feed of posts, where each non-null entry in the inherited items list is drawn
 * as a post card and each null entry as a load-more footer. When enabled, a scroll listener asks
 * OnPostListener for the next page once the last visible row nears the end, then sets loading so
 * it asks only once. The owner must reset loading, advance index and set finished. PostViewHolder
 * fills one card and routes its clicks to the same listener. Its like button changes the post's
 * like state and count in place, then redraws the counts.
 */
package com.dortetro.socplay.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dortetro.socplay.R
import com.dortetro.socplay.models.Post
import com.dortetro.socplay.models.User
import de.hdodenhof.circleimageview.CircleImageView
import listeners.OnPostListener
import ads.AdThrottle
import utils.TimeUtils

class PostBaseAdapter(
    private val context: Context,
    listPost: List<Post>,
    recyclerView: RecyclerView,
    enableLoadMore: Boolean = true
) : PostAdapter<RecyclerView.ViewHolder>() {
    /**
     * Differs from VIEW_LOAD_MORE so that getItemViewType and onCreateViewHolder can tell cards
     * from the footer.
     */
    private val VIEW_ITEM = 1

    // View type of the load-more footer, shown for null items
    private var VIEW_LOAD_MORE = 0

    var onPostListener: OnPostListener? = null

    /**
     * This class only sets this to true; the owner must set it back to false after a page arrives,
     * or no further page is requested.
     */
    var loading = false
    /**
     * While true, scrolling to the end requests nothing; this class never sets it.
     */
    var finished = false
    var totalItemCount = 0
    var lastVisibleItem = 0
    /**
     * The starting value of 5 is replaced by the layout manager's child count on the first scroll.
     */
    private var visibleThreshold = 5
    /**
     * Page counter passed to onLoadMorePost as its first argument, and multiplied by 15 for the
     * second; this class does not advance it.
     */
    var index = 1

    /**
     * Clears items before copying listPost, so the adapter starts with only the given posts.
     */
    init {
        items.clear()
        items.addAll(listPost)
        if (enableLoadMore) {
            // The scroll listener is attached only if a LinearLayoutManager is already set on the
            // RecyclerView when the adapter is built; otherwise load-more never fires.
            if (recyclerView.layoutManager is LinearLayoutManager) {
                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                // Ask the listener for the next page once the list is scrolled near its end
                recyclerView
                    .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                            // Uses the number of attached rows, about one screen, as the
                            // threshold. For example, with 30 items, 6 children and the last
                            // visible position at 24, 30 <= 24 + 6 holds and a page is requested.
                            visibleThreshold = linearLayoutManager.childCount
                            totalItemCount = linearLayoutManager.itemCount
                            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()
                            if (!loading && totalItemCount <= lastVisibleItem +
                                visibleThreshold &&
                                !finished
                            ) {
                                if (onPostListener != null) {
                                    // With index 2 this calls onLoadMorePost(2, 30).
                                    onPostListener!!.onLoadMorePost(
                                        index,
                                        index
                                                * 15
                                    )
                                }
                                // Set even when no listener is attached, which blocks later
                                // requests until the owner clears it.
                                loading = true
                            }
                        }
                    })
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A null entry in items makes that row the footer.
        return if (items[position] != null) VIEW_ITEM else VIEW_LOAD_MORE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer has no data, so only post cards are bound.
        if (holder is PostViewHolder) {
            val post = items[position]
            post?.let {
                holder.setData(
                    context,
                    it,
                    onPostListener
                )
            }
        } else if (holder is LoadMoreViewHolder) {

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_ITEM) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_post, parent, false)
            PostViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_load_more, parent, false)
            LoadMoreViewHolder(view)
        }
    }

    class PostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var layoutPostInfo: ConstraintLayout = itemView.findViewById(R.id.layout_post_info)
        var imgAvatarIdol: CircleImageView = itemView.findViewById(R.id.img_avatar_idol)
        var tvIdolName: TextView = itemView.findViewById(R.id.tv_idol_name)
        var tvTimePost: TextView = itemView.findViewById(R.id.tv_time_post)
        var tvContentPost: TextView = itemView.findViewById(R.id.tv_content_post)
        var tvMore: TextView = itemView.findViewById(R.id.tv_more)
        var imgContentPost: ImageView = itemView.findViewById(R.id.img_content_post)
        var imgPlay: ImageView = itemView.findViewById(R.id.img_play)
        var layoutLikeCommentInfo: ConstraintLayout =
            itemView.findViewById(R.id.layout_like_comment_info)
        var imgNumberLike: ImageView = itemView.findViewById(R.id.img_number_like)
        var tvNumberLike: TextView = itemView.findViewById(R.id.tv_number_like)
        var tvNumberComment: TextView = itemView.findViewById(R.id.tv_number_comment)
        var viewLineLikeCommentInfo: View = itemView.findViewById(R.id.line_like_comment_info)
        var layoutLikeComment: ConstraintLayout =
            itemView.findViewById(R.id.layout_like_comment)
        var layoutLike: LinearLayoutCompat = itemView.findViewById(R.id.layout_like)
        var imgLike: ImageView = itemView.findViewById(R.id.img_like)
        var tvLike: TextView = itemView.findViewById(R.id.tv_like)
        var layoutComment: LinearLayoutCompat = itemView.findViewById(R.id.layout_comment)
        var imgComment: ImageView = itemView.findViewById(R.id.img_comment)
        var tvComment: TextView = itemView.findViewById(R.id.tv_comment)
        var btnMorePost: ImageView = itemView.findViewById(R.id.btn_more_post)

        /**
         * Redraws every view of the card from the post and replaces all click handlers, because a
         * recycled holder still carries the previous post's handlers.
         */
        fun setData(context: Context, post: Post, listener: OnPostListener?) {
            val idol = post.idol
            if (idol != null) {
                if (idol.avatar.isNullOrEmpty()) {
                    imgAvatarIdol.setImageResource(R.drawable.avatar)
                } else {
                    Glide.with(itemView).load(idol.avatar)
                        .placeholder(R.drawable.ic_placeholder).into(imgAvatarIdol)
                }
                // Shows the name, or "@" followed by the nickname when the name is null or empty.
                tvIdolName.text = if (idol.name.isNullOrEmpty()
                ) "@" + idol
                    .nickname else idol.name
            }
            tvTimePost.text = TimeUtils.formatTime(context, post.date)

            imgAvatarIdol.setOnClickListener { if (listener != null) listener.onDetailIdol(post.idol) }
            tvIdolName.setOnClickListener { if (listener != null) listener.onDetailIdol(post.idol) }

            tvContentPost.text = post.shortContent

            // The "more" link appears only when the card shows just the short content; both it and
            // the text open the post's detail.
            if (post.isShowFullContent) {
                tvMore.visibility = View.GONE
            } else {
                tvMore.visibility = View.VISIBLE
            }

            tvMore.setOnClickListener { if (listener != null) listener.onDetailPost(post) }
            tvContentPost.setOnClickListener { if (listener != null) listener.onDetailPost(post) }

            // With no thumbnail, the image and the play icon are hidden; otherwise the play icon
            // shows only when isVideo is true, so null counts as not a video.
            if (post.thumb == null || post.thumb!!.isEmpty()) {
                imgContentPost.visibility = View.GONE
                imgPlay.visibility = View.GONE
            } else {
                imgContentPost.visibility = View.VISIBLE
                Glide.with(itemView).load(post.thumb).placeholder(R.drawable.ic_placeholder_banner)
                    .into(imgContentPost)
                if (post.isVideo == true) {
                    imgPlay.visibility = View.VISIBLE
                } else {
                    imgPlay.visibility = View.GONE
                }
            }
            btnMorePost.setOnClickListener { if (listener != null) listener.onMorePost(post) }
            updateLikeCommentStatus(context, post)
            // The like button needs a user id other than -1, otherwise it asks for login. It tells
            // the listener first, then flips isLike and adjusts numberLike by one on this post
            // object and redraws. With no listener it changes nothing.
            layoutLike.setOnClickListener(View.OnClickListener {
                if (User.getUserId(AdThrottle(context)) != -1) {
                    if (post.isLike) {
                        if (listener != null) {
                            listener.onDislikePost(post)
                            post.isLike = false
                            post.numberLike = post.numberLike - 1
                        } else {
                            return@OnClickListener
                        }
                    } else {
                        if (listener != null) {
                            listener.onLikePost(post)
                            post.isLike = true
                            post.numberLike = post.numberLike + 1
                        } else {
                            return@OnClickListener
                        }
                    }
                    updateLikeCommentStatus(context, post)
                } else if (listener != null) {
                    listener.onLogin()
                }
            })

            layoutComment.setOnClickListener { if (listener != null) listener.onDetailPost(post) }
            imgContentPost.setOnClickListener { if (listener != null) listener.onDetailPost(post) }
        }

        /**
         * Draws the likes and comments summary line and the like button's state from numberLike,
         * numberComment and isLike.
         */
        private fun updateLikeCommentStatus(context: Context, post: Post) {
            // The summary line is hidden only when both counts are zero.
            if (post.numberLike == 0 && post.numberComment == 0) {
                layoutLikeCommentInfo.setVisibility(View.GONE)
            } else {
                layoutLikeCommentInfo.setVisibility(View.VISIBLE)
                val textLike: String
                // The like text depends on the count and on whether this user liked the post. A
                // liked post with 1 like shows "you". A liked post with 5 likes formats
                // you_and_other with 4. In every other case the likes string is formatted with the
                // full count.
                if (post.numberLike == 1 && post.isLike) {
                    imgNumberLike.setVisibility(View.VISIBLE)
                    textLike = context.getString(R.string.you)
                } else if (post.numberLike > 1 && post.isLike) {
                    imgNumberLike.setVisibility(View.VISIBLE)
                    textLike = String.format(
                        context.getString(R.string.you_and_other), post.numberLike - 1
                    )
                } else {
                    imgNumberLike.setVisibility(View.VISIBLE)
                    textLike = String.format(context.getString(R.string.likes), post.numberLike)
                }
                tvNumberLike.setText(textLike)

                // When only comments exist, the like icon is made invisible rather than gone, so
                // it keeps its space, and the like text is blanked.
                if (post.numberLike == 0) {
                    imgNumberLike.visibility = View.INVISIBLE
                    tvNumberLike.text = ""
                }
                if (post.numberComment == 0) {
                    tvNumberComment.text = ""
                } else {
                    val textComment: String =
                        String.format(context.getString(R.string.comments), post.numberComment)
                    tvNumberComment.text = textComment
                }
            }

            // The button's icon, label and text colour follow isLike. This block runs even when
            // the summary line is hidden.
            val colorId: Int
            if (post.isLike) {
                imgLike.setImageResource(R.drawable.liked)
                tvLike.text = context.getString(R.string.liked)
                colorId = R.color.liked_color
            } else {
                imgLike.setImageResource(R.drawable.like)
                tvLike.text = context.getString(R.string.like)
                colorId = R.color.dark_color
            }


            tvLike.setTextColor(context.getResources().getColor(colorId))
        }
    }

    /**
     * Holder for the footer row; the adapter does not touch its progress bar.
     */
    class LoadMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var progressLoadMore: ProgressBar = itemView.findViewById(R.id.progress_load_more)
    }
}
