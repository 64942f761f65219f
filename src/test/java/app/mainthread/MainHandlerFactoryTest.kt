/*
 * Checks that MainHandlerFactory.createHandler gives a handler on the looper passed in, that its
 * messages are asynchronous, and that they run when that looper is idled.
 */
package app.mainthread

import android.os.Looper
import android.os.Message
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainHandlerFactoryTest {
    @Test
    fun createsAnAsyncHandlerOnTheGivenLooper() {
        val looper = Looper.getMainLooper()
        val handler = MainHandlerFactory.createHandler(looper)
        assertSame(looper, handler.looper)
        var ran = 0
        // Message.obtain with a callback: dispatching the message increments ran.
        val message = Message.obtain(handler) { ran++ }
        handler.sendMessage(message)
        // The handler marks the message as it is sent, so sync barriers do not hold it back.
        assertTrue(message.isAsynchronous)
        // Idling the main looper runs the queued message.
        shadowOf(looper).idle()
        assertEquals(1, ran)
    }
}
