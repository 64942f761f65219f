/*
 * Checks that choosing an image from the User tab's avatar or banner button stores its URI on the
 * signed-in user and shows it. pick signs a user in and opens the tab, then checks the default
 * drawable and taps the button. It answers the image picker with PICKED and returns the stored
 * user along with the image view.
 */
package com.dortetro.socplay

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.ImageView
import ads.AdThrottle
import com.dortetro.socplay.models.User
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AvatarTest {
    @After
    fun finishRequests() = Backend.settle() // no reply may reach the next test

    /** Signs a user in as LoginCallback does, opens the User tab, taps [button] and picks an image. */
    private fun pick(button: Int, image: Int, shownBefore: Int): Pair<User, ImageView> {
        // Started before the app builds its client, so requests reach the server.
        Backend.server
        val app = RuntimeEnvironment.getApplication()
        // nanoTime gives a new name on every call. saveUser here and the User(AdThrottle)
        // constructor at the end write and read the same stored user.
        User(1, "u" + System.nanoTime(), "", "", "", "", "", true)
            .saveUser(AdThrottle(app))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navView.selectedItemId = R.id.nav_user
        // Runs the work the tab switch posted, so the user fragment and its view exist.
        shadowOf(Looper.getMainLooper()).idle()
        val view = main.userFragment!!.requireView()
        val img = view.findViewById<ImageView>(image)
        // Before any pick, the view shows the default drawable passed in.
        assertEquals(shownBefore, shadowOf(img.drawable).createdFromResId)

        view.findViewById<ImageView>(button).performClick()
        // The tap starts an activity for a result, and the shadow records the intent.
        val started = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, started.action)
        assertEquals("image/*", started.type)
        // Answers that request as the picker would, with RESULT_OK and the URI as data.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, Intent().setData(Uri.parse(PICKED)))
        shadowOf(Looper.getMainLooper()).idle()
        // Reads the user back from storage, so the result shows what was saved.
        return User(AdThrottle(app)) to img
    }

    @Test
    fun pickedAvatarIsStoredAndShown() {
        val (user, img) = pick(R.id.img_change_avatar, R.id.img_avatar, R.drawable.avatar)
        assertEquals(PICKED, user.avatar)
        // Only the picked field changes; the banner stays empty.
        assertEquals("", user.banner)
        // loadUser hands a stored avatar to Glide, which shows its placeholder while loading.
        assertEquals(R.drawable.ic_placeholder, shadowOf(img.drawable).createdFromResId)
    }

    @Test
    fun pickedBannerIsStoredAndShown() {
        val (user, img) = pick(R.id.img_change_banner, R.id.img_banner, R.drawable.banner)
        assertEquals(PICKED, user.banner)
        assertEquals("", user.avatar)
        assertEquals(R.drawable.ic_placeholder, shadowOf(img.drawable).createdFromResId)
    }

    private companion object {
        const val PICKED = "content://media/external/images/media/42"
    }
}
