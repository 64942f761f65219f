/*
 * Builds a Handler whose messages are asynchronous, so synchronization barriers in the looper's
 * queue do not hold them back. One such handler is wrapped for the main looper when the object
 * initialises.
 */
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.annotation.VisibleForTesting
import java.lang.reflect.Constructor
import java.lang.reflect.Method

/**
 * Creates the main thread [MainHandler].
 *
 * Uses async message handlers when possible.
 */
internal object MainHandlerFactory {
    @VisibleForTesting
    fun createHandler(looper: Looper): Handler {
        // On API 28 and later, the static Handler.createAsync is looked up and invoked through
        // reflection. Below that, the hidden three-argument constructor is tried with async set to
        // true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val createAsyncHandler: Method = Handler::class.java.getDeclaredMethod(
                "createAsync", Looper::class.java
            )
            createAsyncHandler.invoke(null, looper) as Handler
        } else {
            try {
                val constructor: Constructor<Handler> = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType
                )
                // A null callback leaves dispatch to each posted Runnable or to handleMessage, as
                // in a plain handler.
                constructor.newInstance(looper, null, true)
            } catch (ignored: NoSuchMethodException) {
                // Hidden constructor unavailable, fall back to a plain handler.
                Handler(looper)
            }
        }
    }

    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * Any Throwable, including reflection errors from the API 28 branch that createHandler does
     * not catch, leaves mainHandler null instead of failing initialisation.
     */
    private val mainHandler: MainHandler? = try {
        MainHandler(createHandler(Looper.getMainLooper()))
    } catch (ex: Throwable) {
        null
    }
}
