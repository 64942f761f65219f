/*
 * Lists a user's comment and like actions in a RecyclerView, where a null entry in items stands
 * for a load-more row showing a progress bar. The constructor copies the given actions into the
 * inherited list. getItemViewType picks the row kind from whether the entry is null,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills action rows through
 * UserActionViewHolder.setData. Tapping an action row that carries a post sends that post to
 * onUserActionListener, which can be set or replaced at any time before binding.
 */
package com.dortetro.socplay.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import utils.TimeUtils
import com.bumptech.glide.Glide
import com.dortetro.socplay.R
import com.dortetro.socplay.models.UserAction
import de.hdodenhof.circleimageview.CircleImageView
import listeners.OnUserActionListener

class UserActionBaseAdapter(
    private var context: Context, listUserAction: List<UserAction>,
    recyclerView: RecyclerView
) : UserActionAdapter<RecyclerView.ViewHolder>() {
    var index: Int = 1
    private val VIEW_ITEM = 1
    private val VIEW_LOAD_MORE = 0
    var onUserActionListener: OnUserActionListener? = null

    private var visibleThreshold: Int = 5
    var lastVisibleItem: Int = 0
    var totalItemCount: Int = 0
    var loading: Boolean = false
    var finished: Boolean = false

    init {
        // addAll copies the elements into items, so later changes to the caller's listUserAction
        // do not reach the adapter. Only the list structure is copied, and the UserAction objects
        // are shared with the caller.
        items.clear()
        items.addAll(listUserAction)
    }

    /**
     * VIEW_ITEM marks an action row, VIEW_LOAD_MORE the load-more row; onCreateViewHolder inflates any
     * type other than VIEW_ITEM as load-more.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position] != null) VIEW_ITEM else VIEW_LOAD_MORE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UserActionViewHolder) {
            val item = items[position]
            // A null entry bound to an action holder is skipped, so the holder keeps whatever it
            // showed before.
            item?.let { holder.setData(context, it, onUserActionListener) }
        } else if (holder is LoadMoreViewHolder) {
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any viewType other than VIEW_ITEM falls through to the load-more layout.
        if (viewType == VIEW_ITEM) {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_user_action,
                parent, false
            )
            return UserActionViewHolder(view)
        }
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.layout_load_more,
            parent, false
        )
        return LoadMoreViewHolder(view)
    }

    class UserActionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cvItemUserAction: CardView = itemView.findViewById(R.id.cv_item_user_action)
        var imgAvatar: CircleImageView = itemView.findViewById(R.id.img_avatar)
        var imgAction: ImageView = itemView.findViewById(R.id.img_action)
        var tvMessage: TextView = itemView.findViewById(R.id.tv_message)
        var tvDate: TextView = itemView.findViewById(R.id.tv_date)

        /**
         * Holders are reused, so the avatar and the click are reset first for an action without a
         * post or an idol.
         */
        fun setData(context: Context, userAction: UserAction, onUserActionListener: OnUserActionListener?) {
            imgAvatar.setImageResource(R.drawable.avatar)
            cvItemUserAction.setOnClickListener(null)
            val post = userAction.post
            if (post != null) {
                val idol = post.idol
                if (idol != null) {
                    // A missing or empty avatar URL shows the bundled default instead of starting
                    // a Glide load.
                    if (idol.avatar == null || idol.avatar!!.isEmpty()) {
                        imgAvatar.setImageResource(R.drawable.avatar)
                    } else {
                        // Glide.with(itemView) ties the request to the row view, and
                        // ic_placeholder shows until the image arrives.
                        Glide.with(itemView).load(idol.avatar)
                            .placeholder(R.drawable.ic_placeholder).into(imgAvatar)
                    }
                }
                // The lambda captures this bind's post and listener, so a rebind with a different
                // action replaces both.
                cvItemUserAction.setOnClickListener {
                    onUserActionListener?.onDetailPost(post)
                }
            }
            // Any action value other than ACTION_COMMENT is drawn as a like.
            if (userAction.action == UserAction.ACTION_COMMENT) {
                imgAction.setImageResource(R.drawable.comment_fill)
                tvMessage.text = context.getString(R.string.msg_user_comment_post)
            } else {
                imgAction.setImageResource(R.drawable.liked)
                tvMessage.text = context.getString(R.string.msg_user_like_post)
            }
            tvDate.text = TimeUtils.formatTime(context, userAction.time)
        }
    }

    /**
     * Binding leaves this holder untouched, so the progress bar shows exactly as the layout
     * declares it.
     */
    class LoadMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var progressLoadMore: ProgressBar = itemView.findViewById(R.id.progress_load_more)
    }
}
