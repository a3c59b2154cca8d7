/*
 * Checks the order-completion screen against a fresh local server: completing while logged in must
 * update the driver's balance and history on the server and start MainActivity, while a failed
 * save must toast and start nothing.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.Intent
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class CompletadoTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() = Backend.restart()

    /** Opens the completed screen with the extras OrdenScreen puts and taps "Completar Orden". */
    private fun complete() {
        val intent = Intent(RuntimeEnvironment.getApplication(), CompletadoActivity::class.java)
            .putExtra("PRICE", "S/18.00").putExtra("DISH", "Pollo a la brasa 1/4")
            .putExtra("PICKUP_NAME", "Pollería El Rancho").putExtra("PICKUP_ADDR", "Jr. de la Unión 500, Lima")
            .putExtra("DROPOFF_NAME", "Luis Ramos").putExtra("DROPOFF_ADDR", "Av. Arequipa 1200, Lima")
        ActivityScenario.launch<CompletadoActivity>(intent)
        // Waiting for the dish text confirms the screen rendered from the extras before the button
        // is tapped.
        compose.onNodeWithText("Pollo a la brasa 1/4").assertExists()
        compose.onNodeWithText("Completar Orden").performClick()
    }

    @Test fun completarSavesTripToHistoryAndReturnsToMain() {
        loginDriver()
        complete()
        // Waits up to 10 s for the screen to start another activity, then checks it is
        // MainActivity.
        compose.waitUntil(10_000) { peekStarted() != null }
        assertEquals(MainActivity::class.java.name, peekStarted()!!.component!!.className)
        val me = JSONObject(URL("${Backend.url}/mototaxi/$DRIVER_ID").readText())
        // The server, not the app, is the reference: balance and the newest history entry must
        // reflect the S/18.00 order of "Pollo a la brasa 1/4".
        assertEquals(53.5, me.getDouble("saldo"), 0.001)
        val last = me.getJSONArray("historial").let { it.getJSONObject(it.length() - 1) }
        assertEquals("Pollo a la brasa 1/4", last.getString("plato"))
        assertEquals(18.0, last.getDouble("ganancia"), 0.001)
    }

    @Test fun failedSaveToastsAndStays() {
        // With the id "sin-cuenta" the save is expected to fail, so the screen must toast and
        // start no activity.
        loginDriver("sin-cuenta")
        complete()
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Error al completar la orden", ShadowToast.getTextOfLatestToast())
        assertNull(peekStarted())
    }
}
