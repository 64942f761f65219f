/*
 * Registers the walker account through UserApi and lets the launcher activity run for five
 * simulated seconds. It then builds MainActivity from the intent the launcher starts and signs in
 * through the user tab's login screen before visiting the tabs with show. Each visit prints the
 * visible texts of every visible list row and draws the whole window into a PNG. settle paces
 * every step so that server replies and layout land before anything is read.
 */
package com.dortetro.socplay

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.network.RetrofitClient
import app.network.UserApi
import com.dortetro.socplay.models.Method
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app in Robolectric against the stub server and walks its four tabs, printing what each shows and writing
 * a picture of it to target/walkthrough-*.png. Not part of the test run: `mvn -B test -Dtest=Walkthrough`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
class Walkthrough {
    @Test
    fun walk() {
        println("stub server: " + Backend.server.baseUrl())
        // The reply is not read; the sign-in below is what shows whether the account works.
        RetrofitClient.getClient().create(UserApi::class.java)
            .register(Method.REGISTER.toString(), 0, "walker", "walker1", "Walker", "walker@example.com", "0900000000", "", "", 1)
            .execute()

        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch)
            .setup().get()
        // Five simulated seconds let the splash start its next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()

        // Sign in from the User tab, as a person would.
        main.findViewById<View>(R.id.nav_user).performClick()
        settle()
        main.userFragment!!.view!!.findViewById<View>(R.id.btn_login).performClick()
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        login.findViewById<EditText>(R.id.edt_username).setText("walker")
        login.findViewById<EditText>(R.id.edt_password).setText("walker1")
        login.findViewById<View>(R.id.btn_login).performClick()
        Backend.await { login.isFinishing }

        show(main, "home", R.id.nav_home)
        show(main, "channels", R.id.nav_channel)
        // Like the first post of the Posts tab; the User tab's history then lists it.
        show(main, "posts", R.id.nav_post)
        val posts = main.postFragment!!.view!!.findViewById<RecyclerView>(R.id.rv_posts)
        // Row 0 has a view holder only because show settled the list first.
        posts.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.layout_like).performClick()
        settle()
        show(main, "user", R.id.nav_user)
    }

    private fun show(main: MainActivity, name: String, tab: Int) {
        // Clicks the navigation item's view, as a tap would, instead of setting the selection.
        main.findViewById<View>(tab).performClick()
        settle()
        println("== ${main.tvTitle.text}")
        val content = main.findViewById<View>(R.id.nav_container)
        // Every visible list under the content area prints one line per row, with its non-blank
        // texts joined by a bar; rows with no text are skipped.
        lists(content).forEach { list ->
            for (i in 0 until list.childCount) {
                val texts = texts(list.getChildAt(i)).filter { it.isNotBlank() }
                if (texts.isNotEmpty()) println("  " + texts.joinToString(" | "))
            }
        }
        val root = main.window.decorView
        // The picture takes the decor view's laid-out size, which the class's qualifiers set to
        // 411 by 820 dp; createBitmap throws if either side is zero.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        // PNG is lossless, so the quality of 100 is ignored; the relative path resolves against
        // the directory the tests run in.
        File("target/walkthrough-$name.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Lets the server answer and the screen lay itself out. */
    private fun settle() {
        // Thirty rounds advance the looper clock by 3 s in all while sleeping 1.5 s of real time,
        // so replies on other threads can arrive between rounds.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
    }

    /**
     * Collects visible RecyclerViews depth-first; a hidden or gone view drops its whole subtree,
     * and a found list is not searched further, so nested lists are missed.
     */
    private fun lists(view: View): List<RecyclerView> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is RecyclerView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Same walk for text; any TextView subclass, such as a Button, counts.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
