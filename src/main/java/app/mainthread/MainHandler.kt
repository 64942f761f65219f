package app.mainthread

import android.os.Handler

/**
 * Holds the main thread [Handler] that posted callbacks run on.
 */
internal class MainHandler(val handler: Handler)
