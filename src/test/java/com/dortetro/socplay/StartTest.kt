/*
 * Follows the app from its launcher activity to the home screen: the activity named by the launch
 * intent is set up, the main looper runs for five simulated seconds, and the activity it then
 * starts must be MainActivity, whose one fragment is a HomeFragment with a channel list.
 */
package com.dortetro.socplay

import android.app.Activity
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.dortetro.socplay.ui.fragments.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherRunsOnToMainActivityWithHomeShown() {
        // Read for its effect alone, before any activity is built.
        Backend.server
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val home = main.supportFragmentManager.fragments.single() as HomeFragment
        assertNotNull(home.view!!.findViewById<RecyclerView>(R.id.rv_channels))
        // The list view exists at once, but its adapter arrives only later.
        Backend.await { home.view!!.findViewById<RecyclerView>(R.id.rv_channels).adapter != null }
    }
}
