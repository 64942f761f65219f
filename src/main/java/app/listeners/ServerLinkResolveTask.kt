/*
 * Resolves a playable stream link for one channel server in the background and starts playback
 * with it on the main thread. doInBackground either rewrites a direct link or downloads the
 * server's page and keeps the first split fragment that contains the marker text. onPostExecute
 * then builds a fresh player and connects it to the activity's listener and player view. An empty
 * result or a failure during player setup moves the activity's server spinner on, so servers are
 * tried in spinner order.
 */
package app.listeners

import android.net.Uri
import android.os.AsyncTask
import com.dortetro.socplay.DetailChannelActivity
import com.dortetro.socplay.models.ChannelServer
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import org.jsoup.Jsoup

class ServerLinkResolveTask(private val activity: DetailChannelActivity) : AsyncTask<ChannelServer, Void, String?>() {

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun onPostExecute(link: String?) {
        super.onPostExecute(link)
        // no link extracted from this server, load next server to play.
        if (link == null || link.length == 0) {
            // At the last server nothing further happens, and the screen is left without playback.
            if (activity.spinnerServer.selectedItemPosition < activity.serverAdapter!!.count - 1) {
                activity.spinnerServer.setSelection(activity.spinnerServer.selectedItemPosition + 1)
            }
        } else {
            try {
                // build the player; a builder may only be used once.
                val player = ExoPlayer.Builder(activity).build()
                activity.player = player
                player.addListener(activity.playerListener)
                activity.playerView.setPlayer(activity.player)
                activity.playerView.setUseController(true)
                val uri = Uri.parse(link)
                // The result string is parsed as the media URI. An exception during player setup
                // is taken as no link.
                player.setMediaItem(MediaItem.fromUri(uri))
                player.prepare()
                player.play()
            } catch (ex: Exception) {
                // Nothing can play from this link: go on to the next server as for no link.
                onPostExecute(null)
            }
        }
    }

    /**
     * Only params[0] is read, and a null first argument throws. The result stays null when the
     * marker text is absent or both fetch attempts fail.
     */
    override fun doInBackground(vararg params: ChannelServer?): String? {
        var result: String? = null
        val server = params[0]!!
        var isReplace = false
        // A direct server needs no network. For example, link "a_b" with charReplace "_" and
        // charWithReplace "/" gives "a/b".
        if (server.isDirect) {
            result =
                    server.link.replace(
                        server.charReplace,
                        server.charWithReplace)
        } else {
            // Page fragments are rewritten only when charReplace has visible content; the trim
            // drops every character up to and including a space.
            if (server.charReplace != null && !server.charReplace.trim { it <= ' ' }.isEmpty()) isReplace = true
            try {
                // First attempt: fetch the page with Jsoup and search its re-serialised HTML
                // rather than the raw bytes.
                val doc = Jsoup.connect(server.link).get()
                val text = doc.html()
                var isResult = text.contains(server.textGet)
                if (isResult) {
                    // charSplit is used as a regular expression. For example, splitting
                    // "x,url=y,z" on "," with textGet "url=" keeps "url=y".
                    for (s in Regex(server.charSplit).split(text)) {
                        isResult = s.contains(server.textGet)
                        if (isResult) {
                            result = s
                            if (isReplace) result =
                                s.replace(
                                    server.charReplace,
                                    server.charWithReplace)
                            break
                        }
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                // try connect by other way.
                try {
                    // Fallback: read the raw response line by line. readLine drops line endings
                    // and the lines are joined with nothing between them, so a split pattern that
                    // depends on newlines cannot match here.
                    val url = URL(server.link)
                    val reader = BufferedReader(InputStreamReader(url.openStream()))
                    var line: String?
                    val buffer = StringBuffer()
                    reader.use {
                        while (reader.readLine().also { line = it } != null) {
                            buffer.append(line)
                        }
                    }
                    val text = buffer.toString()
                    var isResult = text.contains(server.textGet)
                    if (isResult) {
                        for (s in Regex(server.charSplit)
                            .split(text)) {
                            isResult = s.contains(server.textGet)
                            if (isResult) {
                                result = s
                                if (isReplace) result =
                                    s.replace(
                                        server.charReplace,
                                        server.charWithReplace)
                                break
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        return result
    }
}
