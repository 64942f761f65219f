/*
 * Hosts four tab fragments under a bottom navigation bar, with a toolbar title and a banner ad.
 * onCreate builds one fragment per tab, shows home and installs the ad. onNavigationItemSelected
 * uses the bar's still-current selection to tell a tab switch from a re-tap. A switch replaces the
 * container's fragment and a re-tap asks the current fragment to reload. The four fragment fields
 * are the shared state: returning to a tab reuses its stored instance. Back on any other tab goes
 * to home, and back on home moves the task to the background.
 */
package com.dortetro.socplay

import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import app.listeners.MainAdListener
import com.google.android.gms.internal.ads.wb
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.dortetro.socplay.ui.fragments.ChannelsFragment
import com.dortetro.socplay.ui.fragments.HomeFragment
import com.dortetro.socplay.ui.fragments.PostFragment
import com.dortetro.socplay.ui.fragments.UserFragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.AdSize
import java.util.Random

/**
 * This activity is passed to navView as its item-selected listener, and onNavigationItemSelected(item) handles each
 * selection.
 */
class MainActivity : AppCompatActivity(),
    NavigationBarView.OnItemSelectedListener {
    lateinit var tvTitle: TextView
    lateinit var navView: BottomNavigationView
    lateinit var navContainer: FrameLayout
    lateinit var layoutAd: LinearLayoutCompat

    /**
     * One nullable field per tab; null means not yet created, and both branches of
     * onNavigationItemSelected recreate an instance on demand.
     */
    var homeFragment: HomeFragment? = null
    var channelsFragment: ChannelsFragment? = null
    var postFragment: PostFragment? = null
    var userFragment: UserFragment? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        tvTitle = findViewById(R.id.toolbar_title)
        navView = findViewById(R.id.nav_view)
        navView.setOnItemSelectedListener(this)
        // The activity always opens on the home tab, so a recreated bar must not restore another.
        navView.isSaveEnabled = false
        // A null tint list makes the bar draw each icon in its own colors instead of tinting them.
        navView.itemIconTintList = null
        navContainer = findViewById(R.id.nav_container)

        layoutAd = findViewById(R.id.layout_ads)

        // All four tabs are created up front, so the null checks in onNavigationItemSelected() only matter if a field is
        // cleared later.
        homeFragment = HomeFragment.newInstance()
        channelsFragment = ChannelsFragment.newInstance()
        postFragment = PostFragment.newInstance()
        userFragment = UserFragment.newInstance()

        // show home fragment when the activity starts
        homeFragment?.let {
            // This first replace puts home into nav_container before the user has touched the bar.
            showFragment(it)
        }

        // The title is set by hand because the item listener is not called for the bar's initial
        // selection.
        tvTitle.text = getString(R.string.title_home)

        layoutAd.removeAllViews()
        val adView = AdView(this)
        adView.setAdSize(AdSize.BANNER)
        // nextInt(1) always yields 0, so the first entry of wb.b supplies the ad unit id.
        val pos = Random().nextInt(1)
        adView.setAdUnitId(wb.b[pos])
        layoutAd.addView(adView)
        // Load events for this banner go to MainAdListener, which receives this activity.
        adView.setAdListener(MainAdListener(this))
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * The bar calls this before it updates selectedItemId, so selID still holds the previous tab.
     * Returning true makes the tapped item selected; false leaves the old selection highlighted.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // The title follows the tapped item in every path, including re-taps.
        tvTitle.text = item.title
        val id = item.itemId
        val selID = navView.selectedItemId
        val newID = item.itemId

        // Example: on Channels, tapping Home gives id nav_home and selID nav_channel, so the home
        // fragment replaces Channels; tapping Channels again takes the reload branch.
        if (id != selID) {
            // show new fragment
            val fragment: Fragment
            when (newID) {
                R.id.nav_home -> {
                    if (homeFragment == null) {
                        homeFragment = HomeFragment.newInstance()
                    }
                    fragment = homeFragment!!
                }

                R.id.nav_channel -> {
                    if (channelsFragment == null) {
                        channelsFragment = ChannelsFragment.newInstance()
                    }
                    fragment = channelsFragment!!
                }

                R.id.nav_post -> {
                    if (postFragment == null) {
                        postFragment = PostFragment.newInstance()
                    }
                    fragment = postFragment!!
                }

                R.id.nav_user -> {
                    if (userFragment == null) {
                        userFragment = UserFragment.newInstance()
                    }
                    fragment = userFragment!!
                }

                else -> return false
            }

            showFragment(fragment)
            return true
        } else { // re-click the current item on bottom navigation
            when (newID) {
                R.id.nav_home -> {
                    if (homeFragment == null) {
                        homeFragment = HomeFragment.newInstance()
                    }
                    homeFragment?.reloadData()
                    return true
                }

                R.id.nav_channel -> {
                    if (channelsFragment == null) {
                        channelsFragment = ChannelsFragment.newInstance()
                    }
                    channelsFragment?.reloadData()
                    return true
                }

                R.id.nav_post -> {
                    if (postFragment == null) {
                        postFragment = PostFragment.newInstance()
                    }
                    postFragment?.reloadData()
                    return true
                }

                R.id.nav_user -> {
                    if (userFragment == null) {
                        userFragment = UserFragment.newInstance()
                    }
                    // The user tab is only created here on a re-tap; no reload is requested.
                    return true
                }

                else -> return false
            }
        }
    }

    /**
     * Assigning selectedItemId runs the item listener just as a tap would, so the home fragment
     * and its title come back through onNavigationItemSelected.
     */
    override fun onBackPressed() {
        if (navView.selectedItemId != R.id.nav_home) {
            navView.selectedItemId = R.id.nav_home
        } else {
            // With true, the task goes to the background and the activity is kept, so reopening
            // the app returns to home with its state.
            moveTaskToBack(true)
        }
    }

    /**
     * replace removes any fragment in nav_container before adding this one. commit() schedules the
     * change rather than running it at once, and it throws IllegalStateException if called after
     * the activity has saved its state.
     */
    fun showFragment(fragment: Fragment) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.nav_container, fragment)
        transaction.commit()
    }
}
