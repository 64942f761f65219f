/*
 * Runs the channel link resolver on pages served by the server and by a local HTTP server. It
 * checks how the resolver cuts a stream link out of the page text using the channel's split, match
 * and replace settings.
 */
package app.listeners

import com.dortetro.socplay.Backend
import com.dortetro.socplay.DetailChannelActivity
import com.dortetro.socplay.models.ChannelServer
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ServerLinkResolveTaskTest {
    /** Runs the task as the channel screen does and returns the link it extracted. */
    private fun resolve(link: String, textGet: String, split: String, replace: String, with: String): String? {
        // get() without setup() gives an activity instance with no lifecycle calls made.
        val activity = Robolectric.buildActivity(DetailChannelActivity::class.java).get()
        val server = ChannelServer(1, 1, "s", link, textGet, split, replace, with, false)
        // Waits up to 20 seconds for the resolved link.
        return ServerLinkResolveTask(activity).execute(server).get(20, TimeUnit.SECONDS)
    }

    @Test
    fun splitsMatchesAndReplacesOnlyWithANonBlankCharReplace() {
        // The server's root URL, which is the base URL without its api/ suffix.
        val root = Backend.server.baseUrl().removeSuffix("api/")
        // The channel page the server serves under that root.
        val page = root + "page/channel1.html"
        // The piece between double quotes holding ".m3u8", with "\/" turned into "/".
        assertEquals(root + "media/channel1.m3u8", resolve(page, ".m3u8", "\"", "\\/", "/"))
        // A blank char_replace leaves the matched piece as it is.
        val piece = resolve(page, "backup", ";", " ", "_")!!
        // Split on semicolons and matched on backup. The replace text is a single space, which
        // counts as blank, so no underscore is put in. The piece is trimmed because it keeps the
        // spaces around it.
        assertEquals("var backup = '" + root + "media/channel1.mp4'", piece.trim())
    }

    @Test
    fun aPageJsoupRefusesIsReadLineByLine() {
        // Jsoup takes no application/octet-stream; the plain read joins the lines without breaks.
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/") { ex ->
            val body = "x = \"http:\\/\\/cdn.example\\/live\\/\n1.m3u8\";\ny = \"other\"".toByteArray()
            // This content type makes Jsoup refuse the page, which forces the line-by-line read.
            ex.responseHeaders.set("Content-Type", "application/octet-stream")
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        http.start()
        try {
            val link = "http://127.0.0.1:${http.address.port}/p"
            // Expected: the quoted piece holding .m3u8, with its escaped slashes undone and its
            // line break gone.
            assertEquals("http://cdn.example/live/1.m3u8", resolve(link, ".m3u8", "\"", "\\/", "/"))
        } finally {
            // Stops at once, with no grace period, even when the assertion fails.
            http.stop(0)
        }
    }
}
