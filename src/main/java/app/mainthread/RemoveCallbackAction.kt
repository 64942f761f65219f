/*
 * When invoked, removes the pending callback from the wrapped handler, whatever the cause,
 * including null.
 */
package app.mainthread

internal class RemoveCallbackAction(
    private val handler: MainHandler,
    private val callback: Runnable
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        handler.handler.removeCallbacks(callback)
    }
}
