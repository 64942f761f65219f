package com.dortetro.socplay

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** The stub server from stubs/, started once, with the app's base-URL setting pointed at it. */
object Backend {
    val server: StubServer by lazy {
        // Retrofit hands its callbacks to the main thread only on Android's VM, which it tells by name.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            Class.forName("retrofit2.Platform")
        } finally {
            System.setProperty("java.vm.name", vm)
        }
        StubServer.start(0).also { System.setProperty("socplay.api.url", it.baseUrl()) }
    }

    /** Runs the main looper until [done] holds, while the server answers on other threads. */
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
