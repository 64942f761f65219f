/*
 * Adapts a list of channel servers for an AdapterView. It shows each server's title in one row
 * layout and reuses rows through a holder stored in the view's tag.
 */
package com.dortetro.socplay.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.dortetro.socplay.R
import com.dortetro.socplay.models.ChannelServer

class ChannelServerAdapter(val context: Context,  var listChannelServer: List<ChannelServer>) : BaseAdapter() {

    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater


    override fun getCount(): Int {
        return listChannelServer.size
    }

    override fun getItem(position: Int): ChannelServer {
        return listChannelServer[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are positions, so they change when the list order changes.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: ServerViewHolder
        // A new row is inflated and tagged with its holder only when there is no recycled view. A
        // recycled view carries its holder in tag, which avoids repeated findViewById calls.
        if (convertView == null){
            view = inflater.inflate(R.layout.item_channel_server, parent, false)
            viewHolder = ServerViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ServerViewHolder
        }

        viewHolder.tvHeader.text = listChannelServer[position].title
        return view
    }

    class ServerViewHolder(itemView: View?){
        var tvHeader: TextView = itemView!!.findViewById(R.id.tv_server_name)
    }

}
