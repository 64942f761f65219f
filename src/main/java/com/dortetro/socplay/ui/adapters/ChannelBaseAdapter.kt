/*
 * Shows a list that mixes channel cards, category header rows and null load-more rows in a
 * RecyclerView. getItemViewType picks the row kind from each entry, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder checks the holder class to fill it. Channel cards
 * forward clicks to onChannelListener, and headers show the category name. The starting list is
 * copied into the shared items list at construction, and the base-class methods edit it after
 * that.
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
import com.dortetro.socplay.models.Channel

import listeners.DetailChannelListenerContract

class ChannelBaseAdapter(
    private val context: Context,
    listPost: List<Channel>,
    recyclerView: RecyclerView
): ChannelAdapter<RecyclerView.ViewHolder>() {

    /**
     * Row kinds returned by getItemViewType and tested in onCreateViewHolder.
     */
    val VIEW_ITEM = 1
    val VIEW_LOAD_MORE = 0
    val VIEW_HEADER = 2

    var totalItemCount = 0
    var lastVisibleItem = 0
    /**
     * Read at bind time, so a listener set later reaches only rows bound after that.
     */
    var onChannelListener: DetailChannelListenerContract? = null
    var loading = false
    private var visibleThreshold = 5
    var finished = false
    var index: Int = 1

    init {
        // The list holds references to listPost's channels but is its own ArrayList, so later add
        // or remove calls leave listPost unchanged.
        items.clear()
        items.addAll(listPost)
    }

    override fun getItemViewType(position: Int): Int {
        // Null gives VIEW_LOAD_MORE, TYPE_CHANNEL gives VIEW_ITEM, and any other non-null type
        // becomes VIEW_HEADER.
        return if (items[position] != null) {
            if (items[position]!!.type == Channel.TYPE_CHANNEL) {
                VIEW_ITEM
            } else VIEW_HEADER
        } else {
            VIEW_LOAD_MORE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_ITEM) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_channel, parent, false)
            return ChannelViewHolder(
                view
            )
        } else if (viewType == VIEW_HEADER) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.header_channel, parent, false)
            return HeaderChannelViewHolder(view)

        } else {
            // Any view type other than VIEW_ITEM or VIEW_HEADER, including VIEW_LOAD_MORE, falls
            // through to the load-more layout.
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.layout_load_more, parent, false)
            return LoadMoreViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ChannelViewHolder) {
            // The non-null assertion holds because a ChannelViewHolder is created only for rows
            // that getItemViewType found non-null.
            val channel: Channel = items[position]!!
            holder.setData(context, channel, onChannelListener)
        } else if (holder is HeaderChannelViewHolder) {
            val channel: Channel = items[position]!!
            holder.setData(context, channel, onChannelListener)
        } else if (holder is LoadMoreViewHolder) {
            // nothing to bind for the load-more row
        }
    }

    class LoadMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var progressLoading: ProgressBar = itemView.findViewById(R.id.progress_load_more)

    }

    class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgBanner: ImageView = itemView.findViewById(R.id.img_channel_banner)
        var tvName: TextView = itemView.findViewById(R.id.tv_channel_name)
        var  cvItem: CardView = itemView.findViewById(R.id.cv_item_channel)

        fun setData(
            context: Context,
            channel: Channel,
            listener: DetailChannelListenerContract?
        ) {
            // The lambda captures the listener passed in for this bind; a null listener makes the
            // click do nothing.
            cvItem.setOnClickListener { if (listener != null) listener.onDetailChannel(channel) }
            tvName.text = channel.title
            val isImage : Boolean = !channel.image.isNullOrEmpty()
            if (isImage){
                // Glide loads into the reused ImageView, replacing any request still pending for
                // it, and shows the banner placeholder while loading.
                Glide
                    .with(context)
                    .asDrawable()
                    .load(channel.image)
                    .placeholder(R.drawable.ic_placeholder_banner)
                    .into(imgBanner)
            } else {
                // A recycled card shows the placeholder, not the last channel's image.
                Glide.with(context).clear(imgBanner)
                imgBanner.setImageResource(R.drawable.ic_placeholder_banner)
            }
        }
    }


    class HeaderChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvHeader: TextView = itemView.findViewById(R.id.tv_title_header)


        fun setData(
            context: Context,
            channel: Channel,
            listener: DetailChannelListenerContract?
        ) {
            // Header rows must have a channelCategory; a null one throws here.
            tvHeader.text = channel.channelCategory!!.name
        }
    }

}
