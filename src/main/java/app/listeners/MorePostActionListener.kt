/*
 * Handles the report and block choices of DialogMorePost on DetailIdolActivity. Report shows
 * DialogReportPost. Block sends a blockPost request, and its RemovePostCallback drops the post
 * from the list when the server returns success == 1.
 */
package app.listeners

import android.content.Intent
import com.dortetro.socplay.DetailIdolActivity
import com.dortetro.socplay.LoginActivity
import com.dortetro.socplay.models.Post
import com.dortetro.socplay.models.User
import com.dortetro.socplay.ui.dialogs.DialogMorePost
import com.dortetro.socplay.ui.dialogs.DialogReportPost
import app.network.RetrofitClient
import app.network.PostActionApi
import ads.AdThrottle

class MorePostActionListener(private val activity: DetailIdolActivity) :
    DialogMorePost.OnMorePostListener {
    override fun onReportPost(post: Post) {
        // A user id of -1 opens LoginActivity instead of the report dialog.
        if (User.getUserId(AdThrottle(activity)) != -1) {
            DialogReportPost(activity, post).show()
        } else {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }
    }

    override fun onBlockPost(post: Post) {
        // Uses the same id check as reporting, and no request is sent when the check fails.
        if (User.getUserId(AdThrottle(activity)) != -1) {
            val postActionService = RetrofitClient.getClient().create(PostActionApi::class.java)
            val blockPostApi =
                PostActionApi.Helper.blockPost(
                    postActionService,
                    User.getUserId(activity.shareUtils),
                    post.id
                )
            blockPostApi.enqueue(RemovePostCallback(activity, post))
        } else {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }
    }
}
