/*
 * Robolectric tests for channel playback and video posts against the Backend test server. A
 * channel is fetched through ChannelApi, as the lists would fetch it, and passed to
 * DetailChannelActivity in a bundle; the tests then wait for the server list and for the player's
 * current media URI to match the expected stream. Playback errors are injected by calling the
 * activity's player listener directly, which moves the server spinner forward until the last link
 * really fails and the updating notice shows. The video post test checks that the player drops to
 * idle on stop and is prepared again on restart.
 */
package com.dortetro.socplay

import android.content.Intent
import android.os.Looper
import android.view.View
import app.network.ChannelApi
import app.network.PostApi
import app.network.RetrofitClient
import com.dortetro.socplay.models.Channel
import com.dortetro.socplay.models.ChannelServer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Channel servers and players (DetailChannelActivity, ServerLinkResolveTask, DetailChannelPlayerListener) and video posts. */
@RunWith(RobolectricTestRunner::class)
class PlayerJobsTest {
    @After
    fun finishRequests() = Backend.settle() // no reply may reach the next test

    /**
     * The base URL ends in "api/", while media paths sit under the server root, so that suffix is
     * cut off.
     */
    private val root get() = Backend.server.baseUrl().removeSuffix("api/")
    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens a channel as the Home/Channels lists do, once its server list has arrived. */
    private fun openChannel(id: Int): DetailChannelActivity {
        Backend.server
        val api = RetrofitClient.getClient().create(ChannelApi::class.java)
        // Fetched synchronously and picked by id, so the activity gets the same channel object a
        // list row would pass.
        val channel = ChannelApi.Helper.getChannels(api, -1, 0).execute().body()!!.first { it.id == id }
        val intent = Intent(app, DetailChannelActivity::class.java).putExtra("arg_channel", channel.toBundle())
        val a = Robolectric.buildActivity(DetailChannelActivity::class.java, intent).setup().get()
        // Waits for the server list to arrive before the activity is handed to the test.
        Backend.await { a.serverAdapter != null }
        return a
    }

    /**
     * Null when there is no player or no current item.
     */
    private fun uri(p: Player?) = p?.currentMediaItem?.localConfiguration?.uri?.toString()

    private fun awaitPlaying(a: DetailChannelActivity, link: String): Player {
        // Waits for the expected link first, then checks that the player has been prepared and is
        // set to play.
        Backend.await { uri(a.player) == link }
        val p = a.player!!
        assertNotEquals(Player.STATE_IDLE, p.playbackState)
        assertTrue(p.playWhenReady)
        return p
    }

    @Test
    fun channelListsServersAndPlaysDirectLink() {
        val a = openChannel(1)
        val servers = (0 until a.spinnerServer.count).map { a.spinnerServer.getItemAtPosition(it) as ChannelServer }
        assertEquals(listOf("Server trực tiếp", "Server dự phòng"), servers.map { it.title })
        assertEquals(View.VISIBLE, a.layoutServer.visibility)
        awaitPlaying(a, root + "media/channel1.m3u8")
        // The activity's player must also be attached to its view.
        assertEquals(a.player, a.playerView.player)
    }

    @Test
    fun nonDirectServerPageIsResolvedToItsStreamLink() {
        val a = openChannel(2) // its first server is a player page holding "...\/media\/channel2.m3u8"
        // The first server is not direct, so the playing link can only have come from resolving
        // its page.
        assertTrue(!a.serverAdapter!!.getItem(0).isDirect)
        awaitPlaying(a, root + "media/channel2.m3u8")
    }

    @Test
    fun playerErrorMovesToNextServerAndAfterLastShowsUpdatingNotice() {
        val a = openChannel(3) // direct .m3u8, page .m3u8, page .mp4 (the stub's .mp4 is no video)
        val first = awaitPlaying(a, root + "media/channel3.m3u8")
        a.playerListener.onPlayerError(PlaybackException("down", null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED))
        // A new player instance and the spinner at position 1 together show that the next server
        // was taken up.
        Backend.await { a.spinnerServer.selectedItemPosition == 1 && a.player != null && a.player != first }
        // The second server is a page that resolves to the same stream as the first.
        awaitPlaying(a, root + "media/channel3.m3u8")
        assertEquals(View.GONE, a.layoutNotify.visibility)
        a.playerListener.onPlayerError(PlaybackException("down", null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED))
        // The last server's link is played and fails for real (the playback thread's clock is the
        // main looper's, so time is moved on), and the notice is shown.
        Backend.await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); a.layoutNotify.visibility == View.VISIBLE }
        assertEquals(2, a.spinnerServer.selectedItemPosition)
        assertEquals(root + "media/channel3.mp4", uri(a.player))
        assertEquals(app.getString(R.string.channel_is_updating), a.tvNotify.text.toString())
    }

    @Test
    fun choosingRelatedChannelReplacesCurrentChannel() {
        val a = openChannel(1)
        val rv = a.rvChannelsRelation
        Backend.await { rv.adapter != null && rv.findViewHolderForAdapterPosition(1) != null }
        val related = (0 until a.adapterChannel.itemCount).map { a.adapterChannel.getItem(it)!!.id }
        // Channels 2 to 10 are the rest of channel 1's category, with channel 1 itself left out.
        assertEquals((2..10).toList(), related) // the other channels of its category
        // Position 1 in the related list is channel 3.
        assertTrue(rv.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.cv_item_channel).performClick())
        assertEquals(3, a.currentChannel.id)
        assertEquals("Thể thao 3", a.toolbarTitle.text.toString())
        // Once channel 3 is current, the related list starts with channel 1 and three servers are
        // loaded.
        Backend.await { a.adapterChannel.getItem(0)!!.id == 1 && a.serverAdapter!!.count == 3 }
        awaitPlaying(a, root + "media/channel3.m3u8")
    }

    @Test
    fun videoPostPlaysItsMedia() {
        Backend.server
        val api = RetrofitClient.getClient().create(PostApi::class.java)
        // Uses the first video post of the first page.
        val post = PostApi.Helper.getPosts(api, -1, 0).execute().body()!!.first { it.isVideo }
        val intent = Intent(app, DetailPostVideoActivity::class.java).putExtra("arg_post", post.toBundle())
        val screen = Robolectric.buildActivity(DetailPostVideoActivity::class.java, intent).setup()
        val a = screen.get()
        // The player already exists once setup() returns, with no waiting.
        val p = a.player!!
        assertEquals(post.media, uri(p))
        assertTrue(post.media.endsWith("/media/post${post.id}.mp4"))
        assertTrue(p.playWhenReady)
        assertEquals(p, a.playerView.player)
        assertFalse(a.btnSendComment.isEnabled) // nothing typed yet
        // Prepared: it leaves IDLE, or fetched the stub's file (which is no real video) and failed on it.
        Backend.await { p.playbackState != Player.STATE_IDLE || p.playerError != null }
        // Left for another screen, which stops the player, and come back to: it is prepared again.
        screen.pause().stop()
        // Stopping the screen leaves the player idle.
        assertEquals(Player.STATE_IDLE, p.playbackState)
        screen.restart().resume()
        assertNotEquals(Player.STATE_IDLE, p.playbackState)
        assertTrue(p.playWhenReady)
    }
}
