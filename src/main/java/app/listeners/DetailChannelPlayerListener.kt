package app.listeners

import android.view.View
import com.dortetro.socplay.DetailChannelActivity
import com.dortetro.socplay.R
import d0.p_2
import d0.q3_2
import d0.q_2
import d0.t1_2
import d0.v2_2
import d0.w1_2
import d0.w2_2

/**
 * Only h0 has behaviour; every other callback is empty.
 */
class DetailChannelPlayerListener(private val activity: DetailChannelActivity) : w2_2.c{

    override fun l0(p0: w2_2.a_2) {

    }

    override fun h0(error: q_2) {
        // playback error, play next server.
        if (activity.spinnerServer.selectedItemPosition < activity.serverAdapter!!.count - 1) {
            activity.spinnerServer.setSelection(activity.spinnerServer.selectedItemPosition + 1)
            // Full screen is left whether or not another server remains.
            activity.setFullScreen(false)
        } else {
            // On the last server nothing more is tried: the updating notice is shown and the
            // reload button is hidden.
            activity.setFullScreen(false)
            activity.layoutNotify.visibility = View.VISIBLE
            activity.tvNotify.text = activity.getString(R.string.channel_is_updating)
            activity.btnReload.visibility = View.GONE
        }
    }

    override fun Q(p0: q_2) {

    }

    override fun U(p0: b2.t_2) {

    }

    override fun L(p0: w1_2) {

    }

    override fun W(p0: Boolean) {

    }

    override fun o0(p0: Boolean) {

    }

    override fun j0(p0: Int, p1: Int) {

    }

    override fun c0(p0: Int) {

    }

    override fun K(p0: Int) {

    }

    override fun P(p0: v2_2) {

    }

    override fun m0(p0: Int, p1: w2_2.d_2, p2: w2_2.d_2) {

    }

    override fun f0(p0: p_2) {

    }

    override fun e0(p0: Int, p1: Boolean) {

    }

    override fun R(p0: Int, p1: Boolean) {

    }

    override fun c(p0: f2.t_2) {

    }

    override fun Z(p0: w2_2.b_2) {

    }

    override fun N(p0: t1_2, p1: Int) {

    }

    override fun z(p0: Boolean) {

    }

    override fun O(p0: Boolean) {

    }

    override fun Y(p0: Int) {

    }

    override fun w() {

    }

    override fun p(p0: r1.d_2) {

    }

    override fun S(p0: Int) {

    }

    override fun C() {

    }

    override fun I(p0: w0.a_2) {

    }

    override fun M(p0: q3_2) {

    }

    override fun d0(p0: MutableList<Any?>) {

    }

    override fun y() {

    }

}
