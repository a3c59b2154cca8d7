package com.ixlalio.sihaymenugestiondepedidos

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start here, with Robolectric as the Android host: starts the backend replacement,
 * opens MainActivity as the launcher does and saves the screen that opened to target/screen.png.
 * Run with `mvn -B test -Dtest=Launcher`.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp-xhdpi")
class Launcher {
    @Test
    fun launch() {
        Backend.restart()
        // The same intent a home-screen launcher sends.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        var activity: android.app.Activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // MainActivity hands over to the screen it reopens, as on a device.
        shadowOf(activity).nextStartedActivity?.let {
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(it.component!!.className) as Class<android.app.Activity>
            activity = Robolectric.buildActivity(screen, it).setup().get()
        }
        // 30 rounds of 100 ms looper time and 50 ms real time, about 3 s and 1.5 s, let network
        // replies and animations settle before the capture.
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }
        val view = activity.window.decorView
        // From the qualifiers, 400x860dp at xhdpi (2x) gives an 800x1720 px picture. NATIVE
        // graphics mode draws real pixels into it.
        val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(picture))
        // A relative path, resolved against the directory Maven runs from.
        File("target/screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to target/screen.png")
    }
}
