/*
 * Shared helper around a StubServer. It starts the server on first use and points the app's
 * base-URL property at it. It also signs users in, runs code while the server drops calls, and
 * pumps the main looper until a condition holds or no calls are left in flight. Tests touch server
 * before the first RetrofitClient.getClient call, because the client keeps the URL it was first
 * built with.
 */
package com.dortetro.socplay

import ads.AdThrottle
import android.content.Context
import android.os.Looper
import app.network.RetrofitClient
import app.network.UserApi
import com.dortetro.socplay.models.Method
import com.dortetro.socplay.models.User
import okhttp3.OkHttpClient
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** The stub server from stubs/, started once, with the app's base-URL setting pointed at it. */
object Backend {
    /**
     * by lazy: the first access starts the server, and later accesses return the same one.
     */
    val server: StubServer by lazy {
        // Retrofit hands its callbacks to the main thread only on Android's VM, which it tells by name.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            // Class.forName initialises the class now, while the VM name reads Dalvik. finally
            // then restores the real name.
            Class.forName("retrofit2.Platform")
        } finally {
            System.setProperty("java.vm.name", vm)
        }
        // Port 0 lets the system pick a free port.
        StubServer.start(0).also { System.setProperty("socplay.api.url", it.baseUrl()) }
    }

    /** Registers a new user on the server and stores it as LoginCallback does; returns it. */
    fun signIn(context: Context): User {
        val api = RetrofitClient.getClient().create(UserApi::class.java)
        // nanoTime gives a name no earlier call has registered.
        val name = "u" + System.nanoTime()
        api.register(Method.REGISTER.toString(), 0, name, "secret1", "", "", "", "", "", 0).execute()
        // !! throws if login returns no body.
        return api.login(Method.LOGIN.toString(), 0, name, "secret1").execute().body()!!.also { it.saveUser(AdThrottle(context)) }
    }

    /** Runs [block] while the server drops every call unanswered. */
    fun <T> offline(block: () -> T): T {
        // finally turns answering back on even when block throws.
        server.offline(true)
        try {
            return block()
        } finally {
            server.offline(false)
        }
    }

    /** Runs the main looper until [done] holds, while the server answers on other threads. */
    fun await(done: () -> Boolean) {
        // Gives up after ten seconds of wall time.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Runs the callbacks that server replies posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle()
            // Sleeps so the server threads can make progress between checks.
            Thread.sleep(10)
        }
    }

    /** Lets the requests in flight reply, so that none reaches a screen the test has left or the next test. */
    fun settle() {
        server // before the client is first built: it keeps the base URL it is built with
        // The dispatcher counts OkHttp's running and queued calls.
        val calls = (RetrofitClient.getClient().callFactory() as OkHttpClient).dispatcher
        shadowOf(Looper.getMainLooper()).idle() // a pending fragment transaction may start the calls
        await { calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0 }
        // Delivers the replies posted by the last calls.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
