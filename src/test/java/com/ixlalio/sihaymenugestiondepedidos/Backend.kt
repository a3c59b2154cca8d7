package com.ixlalio.sihaymenugestiondepedidos

import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Runs the backend replacement (stubs/server.js) on the port of the backend.url property, which
 * also points the app at it. restart() gives a fresh server with the seed data of stubs/data.json.
 */
object Backend {
    // Kept in the system properties, so that test classes in other Robolectric sandboxes see it too.
    private var process: Process?
        get() = System.getProperties()["backend.process"] as Process?
        set(value) { System.getProperties()["backend.process"] = value }
    val output = CopyOnWriteArrayList<String>()
    val url: String get() = System.getProperty("backend.url")

    fun restart() {
        // Waits for the old server to exit, so its port is free for the new one.
        process?.run { destroy(); waitFor() }
        output.clear()
        // stderr is merged, so start-up errors appear in the failure message.
        val started = ProcessBuilder("node", "stubs/server.js").redirectErrorStream(true)
            .apply { environment()["PORT"] = URI(url).port.toString() }.start()
        process = started
        val ready = CountDownLatch(1)
        // Daemon, so the reader never keeps the JVM alive. It keeps reading, so the server never
        // blocks on a full pipe.
        Thread {
            started.inputStream.bufferedReader().forEachLine {
                output.add(it)
                if (it.startsWith("listening on")) ready.countDown()
            }
        }.apply { isDaemon = true }.start()
        // Each restart adds one more hook.
        Runtime.getRuntime().addShutdownHook(Thread { started.destroy() })
        // Fails after 20 s with the collected output.
        check(ready.await(20, TimeUnit.SECONDS)) { "backend did not start: $output" }
    }
}
