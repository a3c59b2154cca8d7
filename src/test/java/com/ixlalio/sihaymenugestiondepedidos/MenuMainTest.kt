/*
 * Tests the driver's home list, MenuMain, against the backend replacement: the seeded trip and
 * order appear, filter chips narrow them, the online switch and new earnings reach or come from
 * the server, and each card or icon starts the matching activity with the order's data as extras.
 * The server is read through a small HttpURLConnection helper, and started intents come from the
 * application shadow, which queues each startActivity. One test checks the Viaje to order mapping
 * on its own, and two mount MenuMain in a bare ComponentActivity.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixlalio.sihaymenugestiondepedidos.network.LocationData
import com.ixlalio.sihaymenugestiondepedidos.network.Viaje
import com.ixlalio.sihaymenugestiondepedidos.network.toOrder
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MenuMainTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * A getter, so each use asks Robolectric for the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val driverId = "665f1a2b3c4d5e6f7a8b9c01"

    @Before fun setUp() = Backend.restart()

    private fun login(id: String) = SessionManager(app).createLoginSession(
        id, "Carlos Quispe Mamani", "carlos@example.com", "987654321", "45678912", "Q45678912", "1234-5A", "clave123"
    )

    /**
     * Sends the method to the path with an optional JSON body and returns the response body; a
     * status of 400 or more makes inputStream throw, failing the test.
     */
    private fun http(method: String, path: String, body: String? = null): String {
        val c = URL(Backend.url + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        return c.inputStream.bufferedReader().readText()
    }

    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    // MenuMain alone, without MainScreen's own account check that leaves home on a 404.
    private fun showMenuMain() = Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { MenuMain() }

    /**
     * Pops the next intent started anywhere in the app, or null when none is queued.
     */
    private fun nextStarted() = shadowOf(app).nextStartedActivity

    @Test fun homeListsFiltersGoesOnlineShowsBalanceAndOpensCards() {
        login(driverId)
        ActivityScenario.launch(MainActivity::class.java)
        waitFor("Viaje: Ana Torres")
        waitFor("Pollo a la brasa 1/4")
        // The seed balance; the entry of 10 added later raises it to 45.50.
        waitFor("S/ 35.50")

        rule.onNodeWithText("Pedidos").performClick()
        // The Pedidos chip hides the trip card and is saved as the selected filter in
        // AppStateManager.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Viaje: Ana Torres")).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("Pollo a la brasa 1/4").assertExists()
        assertEquals("Pedidos", AppStateManager(app).getMenuMainData()["selectedFilter"])
        rule.onNodeWithText("Todos").performClick()

        // Saved state starts online; the switch takes the driver offline on the server.
        rule.waitUntil(10_000) { http("GET", "/mototaxi/$driverId").contains("\"onlineStatus\":true") }
        // onNode needs exactly one toggleable node, the online switch.
        rule.onNode(isToggleable()).performClick()
        rule.waitUntil(10_000) { http("GET", "/mototaxi/$driverId").contains("\"onlineStatus\":false") }

        http("POST", "/mototaxi/$driverId/historial", """{"plato":"Viaje","ganancia":10}""")
        // The home screen picks up the server-side entry by itself: 35.50 + 10 = 45.50.
        waitFor("S/ 45.50")

        // Drains every intent queued so far, so the next pop is the one the card click starts.
        while (nextStarted() != null) Unit
        rule.onNodeWithText("Viaje: Ana Torres").performClick()
        val viaje = nextStarted()
        // The trip card opens ViajeActivity with the trip's id, its price without a prefix, the
        // client's phone and the drop-off latitude.
        assertEquals(ViajeActivity::class.java.name, viaje.component?.className)
        assertEquals("665f1a2b3c4d5e6f7a8b9d01", viaje.getStringExtra("ORDER_ID"))
        assertEquals("8.50", viaje.getStringExtra("PRICE"))
        assertEquals("912345678", viaje.getStringExtra("CLIENT_PHONE"))
        assertEquals(-12.0671, viaje.getDoubleExtra("DROPOFF_LAT", 0.0), 1e-9)

        rule.onNodeWithText("Pollo a la brasa 1/4").performClick()
        val orden = nextStarted()
        // The order card opens OrdenActivity instead, and there the price keeps its S/ prefix.
        assertEquals(OrdenActivity::class.java.name, orden.component?.className)
        assertEquals("665f1a2b3c4d5e6f7a8b9f01", orden.getStringExtra("ORDER_ID"))
        assertEquals("S/18.00", orden.getStringExtra("PRICE"))
        assertEquals("Jr. de la Unión 500, Lima", orden.getStringExtra("PICKUP_ADDR"))
        assertEquals(-77.0335, orden.getDoubleExtra("PICKUP_LNG", 0.0), 1e-9)

        rule.onNodeWithContentDescription("Perfil").performClick()
        assertEquals(PerfilActivity::class.java.name, nextStarted().component?.className)
    }

    @Test fun viajeBecomesATripOrderWithItsOwnFields() {
        val order = Viaje(
            "v1", "Origen", "Destino", "12.5", "Ana", "912345678", "c1", "Yape", "2",
            -12.0, -77.0, -12.1, -77.1, "Pendiente", "2026-01-02T15:04:05.000Z"
        ).toOrder()
        // The dish becomes "Viaje: " plus the client's name, and the price gets an S/ prefix.
        assertEquals("Viaje: Ana", order.dish)
        assertEquals("S/12.5", order.price)
        assertEquals("Origen", order.pickupAddress)
        assertEquals("Destino", order.dropoffAddress)
        // The drop-off comes from the last coordinate pair.
        assertEquals(LocationData(-12.1, -77.1), order.dropoffLocation)
        // 15:04:05 UTC is shown as 10:04:05, five hours behind, in the test's time zone.
        assertEquals("2026-01-02 10:04:05", order.timeAgo)
        // The order is flagged as a trip and as high value, and the payment, passenger count,
        // phone and client id pass through unchanged.
        assertEquals(listOf(true, true, "Yape", "2", "912345678", "c1"),
            listOf(order.isViaje, order.isHighValue, order.paymentMethod, order.passengerCount, order.clientPhoneNumber, order.clientId))
    }

    @Test fun unknownAccountShowsDialogWhoseAceptarLogsOutToSignUp() {
        // An id the backend replacement has no driver for.
        login("000000000000000000000000")
        showMenuMain()
        waitFor("Cuenta no encontrada")
        rule.onNodeWithText("Aceptar").performClick()
        // Takes queued intents until one targets MainActivity, skipping any others.
        val next = generateSequence { nextStarted() }.first { it.component?.className == MainActivity::class.java.name }
        assertEquals("signup", next.getStringExtra("DESTINATION"))
        assertFalse(SessionManager(app).isLoggedIn())
    }

    @Test fun emptyListWithServerDownShowsWaitingMessage() {
        // Stops every child process of the test JVM and waits for each to exit, which leaves the
        // list request without a server.
        ProcessHandle.current().children().forEach { it.destroy(); it.onExit().get() }
        login(driverId)
        showMenuMain()
        // With nothing loaded the list shows the waiting text instead of failing.
        waitFor("Esperando solicitudes...")
    }
}
