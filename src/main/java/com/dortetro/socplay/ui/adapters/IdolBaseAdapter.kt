/*
 * Shows idols as cards with a banner, an avatar and a name, plus a progress-spinner row for each
 * null entry of the inherited items list. getItemViewType turns nullness into a view type,
 * onCreateViewHolder inflates the card or load-more layout for it, and onBindViewHolder fills the
 * cards and sends taps to onIdolListener.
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
import com.bumptech.glide.Glide
import com.dortetro.socplay.R
import com.dortetro.socplay.models.Idol
import de.hdodenhof.circleimageview.CircleImageView
import listeners.IdolListener

class IdolBaseAdapter : IdolAdapter<RecyclerView.ViewHolder> {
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
     * Read when a tap happens, not at bind time, so it can be set after rows are bound.
     */
    var onIdolListener: IdolListener? = null

    class IdolViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cvItem: CardView = itemView.findViewById(R.id.cv_item_idol)

        var imgIdolBanner: ImageView = itemView.findViewById(R.id.img_idol_banner)
        var imgIdolAvatar: CircleImageView = itemView.findViewById(R.id.img_idol_avatar)

        var tvIdolName: TextView = itemView.findViewById(R.id.tv_idol_name)
    }

    class LoadMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var progressLoadMore: ProgressBar = itemView.findViewById(R.id.progress_load_more)
    }

    /**
     * Clears items and then copies the given idols into it, so later changes to the caller's list
     * do not reach the adapter.
     */
    constructor(context: Context, listIdol: List<Idol>, recyclerView: RecyclerView) {
        this.context = context
        this.index = 1

        items.clear()
        items.addAll(listIdol)
    }

    override fun getItemViewType(position: Int): Int {
        // Null entries map to VIEW_LOAD_MORE. onCreateViewHolder checks the type again and gives
        // the spinner layout to anything other than VIEW_ITEM.
        return if (items[position] != null) VIEW_ITEM else VIEW_LOAD_MORE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is IdolViewHolder) {
            val idol = items[position]
            if (idol != null) {
                // A null or empty URL gets a bundled default image instead of a Glide load. Each
                // image view is set on every bind, so recycled cards do not keep the previous
                // idol's pictures.
                if (idol.banner.isNullOrEmpty()) {
                    holder.imgIdolBanner.setImageResource(R.drawable.banner)
                } else {
                    Glide.with(holder.itemView)
                        .load(idol.banner)
                        .placeholder(R.drawable.ic_placeholder_banner)
                        .into(holder.imgIdolBanner)
                }
                if (idol.avatar.isNullOrEmpty()) {
                    holder.imgIdolAvatar.setImageResource(R.drawable.avatar)
                } else {
                    Glide.with(holder.itemView)
                        .load(idol.avatar)
                        .placeholder(R.drawable.ic_placeholder)
                        .into(holder.imgIdolAvatar)
                }

                // When the name is null or empty, the nickname is shown with an @ prefix.
                holder.tvIdolName.text = if (idol.name.isNullOrEmpty()) {
                    "@" + idol.nickname
                } else {
                    idol.name
                }

                holder.cvItem.setOnClickListener {
                    onIdolListener?.onDetailIdol(idol)
                }
                // Returning true consumes the long press, so the normal click handler does not
                // also fire for it.
                holder.cvItem.setOnLongClickListener {
                    onIdolListener?.onMoreIdol(idol)

                    true
                }
            }
        } else if (holder is LoadMoreViewHolder) {
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_ITEM) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_idol, parent, false)
            IdolViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_load_more, parent, false)
            LoadMoreViewHolder(view)
        }
    }
}
