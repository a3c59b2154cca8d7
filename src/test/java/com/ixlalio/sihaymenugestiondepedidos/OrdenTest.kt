/*
 * Tests accepting an order in OrdenActivity, starting from the intent the home card builds with
 * startOrdenActivity for the one available order fetched through Retrofit. An accepted order
 * becomes the driver's active order on the server and leads to CompletadoActivity, whose message
 * button opens the chat. If another driver was assigned first, a dialog appears and its Aceptar
 * goes back to MainActivity. The top-level constants and helpers are internal, so other tests in
 * the package can share them.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixlalio.sihaymenugestiondepedidos.network.OrderStatusUpdate
import com.ixlalio.sihaymenugestiondepedidos.network.RetrofitClient
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The seed driver and the one order available to take.
 */
internal const val DRIVER_ID = "665f1a2b3c4d5e6f7a8b9c01"
internal const val ORDER_ID = "665f1a2b3c4d5e6f7a8b9f01"

/** Logs in as the seed driver, as LogInScreen leaves the session. */
internal fun loginDriver(id: String = DRIVER_ID) = SessionManager(RuntimeEnvironment.getApplication())
    .createLoginSession(id, "Carlos Quispe Mamani", "carlos@example.com", "987654321", "45678912", "Q45678912", "1234-5A", "clave123")

/**
 * Looks at the next started intent without removing it, unlike nextStartedActivity.
 */
internal fun peekStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()

@RunWith(AndroidJUnit4::class)
class OrdenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() {
        Backend.restart()
        loginDriver()
    }

    /** The intent the home screen's card gives for the available order (startOrdenActivity). */
    private fun availableOrderIntent(): Intent {
        val app = RuntimeEnvironment.getApplication()
        // single() fails the test unless exactly one order is available; runBlocking runs the
        // suspend call on the test thread.
        startOrdenActivity(app, runBlocking { RetrofitClient.apiService.getAvailableOrders() }.single())
        // The intent is popped, not started, so the test launches it itself.
        return shadowOf(app).nextStartedActivity
    }

    private fun openAndAccept(intent: Intent) {
        // The screen must show the order's restaurant and price before Aceptar is pressed.
        ActivityScenario.launch<OrdenActivity>(intent)
        compose.onNodeWithText("Pollería El Rancho").assertIsDisplayed()
        compose.onNodeWithText("S/18.00").assertIsDisplayed()
        compose.onNodeWithText("Aceptar").performClick()
    }

    @Test fun acceptedOrderIsMineAndOpensCompletado() {
        openAndAccept(availableOrderIntent())
        // Waits without popping, then pops once the start has happened.
        compose.waitUntil(10_000) { peekStarted() != null }
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(CompletadoActivity::class.java.name, next.component!!.className)
        assertEquals("S/18.00", next.getStringExtra("PRICE"))
        assertEquals("Pollo a la brasa 1/4", next.getStringExtra("DISH"))
        assertEquals("Av. Arequipa 1200, Lima", next.getStringExtra("DROPOFF_ADDR"))
        // The server's active order for the driver is the one just accepted.
        val active = JSONObject(URL("${Backend.url}/orders/conductor/$DRIVER_ID/activo").readText())
        assertEquals(ORDER_ID, active.getString("id"))
        compose.onNodeWithContentDescription("Mensaje").performClick()
        val chat = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The chat intent carries the name and recipient id held by the accepted order.
        assertEquals("Luis Ramos" to "665f1a2b3c4d5e6f7a8b9e02", chat.getStringExtra("driverName") to chat.getStringExtra("recipientId"))
    }

    @Test fun orderTakenByAnotherDriverShowsAvisoAndReturnsToMain() {
        val intent = availableOrderIntent()
        // Another driver takes it while this one still has it open.
        runBlocking { RetrofitClient.apiService.assignOrder(ORDER_ID, OrderStatusUpdate("otro-mototaxista")) }
        // Opened from the intent built before the reassignment, so the screen still offers the
        // order.
        openAndAccept(intent)
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Un mototaxista ya tomó ese pedido")).fetchSemanticsNodes().isNotEmpty() }
        // Aceptar appears twice, on the screen and in the dialog; only the dialog's button is
        // pressed.
        compose.onNode(hasText("Aceptar") and hasAnyAncestor(isDialog())).performClick()
        // peek is enough: the test expects no other start before this one.
        assertEquals(MainActivity::class.java.name, peekStarted()!!.component!!.className)
    }
}
