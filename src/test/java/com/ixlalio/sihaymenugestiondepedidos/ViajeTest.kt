/*
 * Robolectric UI tests drive ViajeActivity against a freshly restarted Backend, with a second
 * socket.io client acting as the passenger of the seeded trip. setUp logs a driver in, grants
 * location, connects and registers SocketManager, and joins the passenger to the trip room so it
 * records any offer. It then opens the activity with the single pending viaje fetched through
 * RetrofitClient. Each test acts through the screen, passenger emits or plain HTTP. It then checks
 * the UI, the AppStateManager state and the server's copy of the viaje, and assertBackOnHome is
 * the shared exit check.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.Manifest
import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.gms.maps.model.LatLng
import com.ixlalio.sihaymenugestiondepedidos.network.RetrofitClient
import com.ixlalio.sihaymenugestiondepedidos.network.SocketManager
import io.socket.client.IO
import io.socket.client.Socket
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/**
 * The trip screen against the backend replacement, with a second socket client as the passenger
 * of the seeded viaje.
 */
@RunWith(AndroidJUnit4::class)
class ViajeTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val driverId = "665f1a2b3c4d5e6f7a8b9c01"
    private val viajeId = "665f1a2b3c4d5e6f7a8b9d01"
    private lateinit var passenger: Socket
    @Volatile private var offeredPrice: String? = null

    @Before
    fun setUp() {
        // The backend is restarted before anything else so getPendingViajes below sees exactly one
        // pending viaje; single() throws on zero or several.
        Backend.restart()
        SessionManager(app).createLoginSession(driverId, "Carlos Quispe Mamani", "carlos@example.com", "987654321", "45678912", "Q45678912", "1234-5A", "clave123")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // As home does once logged in.
        SocketManager.connect()
        SocketManager.register(driverId)
        passenger = IO.socket(Backend.url)
        // Register and join are emitted from the connect handler, so they are never sent before
        // the socket is open.
        passenger.on(Socket.EVENT_CONNECT) {
            passenger.emit("register", "665f1a2b3c4d5e6f7a8b9e01")
            passenger.emit("join_trip", JSONObject().put("tripId", viajeId).put("role", "cliente"))
        }
        passenger.on("send_offer") { offeredPrice = (it[0] as JSONObject).getString("montoOfertado") }
        passenger.connect()
        // Opened from home as startViajeActivity opens it.
        startViajeActivity(app, runBlocking { RetrofitClient.apiService.getPendingViajes() }.single())
        // Under Robolectric, startViajeActivity only records its intent, and nextStartedActivity
        // pops it so it can be launched here.
        ActivityScenario.launch<ViajeActivity>(shadowOf(app).nextStartedActivity)
        // Tests emit as the passenger right away, so setup waits until that socket is connected.
        compose.waitUntil(10_000) { passenger.connected() }
    }

    @After
    fun tearDown() {
        passenger.disconnect()
        SocketManager.disconnect()
    }

    /**
     * Returns the HTTP status, and the body is parsed only on 200. A deleted trip therefore yields
     * (404, null), and callers using second!! expect it to exist.
     */
    private fun viajeOnServer(): Pair<Int, JSONObject?> {
        val conn = URL("${Backend.url}/viajes/$viajeId").openConnection() as HttpURLConnection
        return conn.responseCode to (if (conn.responseCode == 200) JSONObject(conn.inputStream.reader().readText()) else null)
    }

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun assertBackOnHome() {
        // finalizeViajeAndExit returns through Dispatchers.Main, whose tasks the main looper runs.
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Null common data shows the activity cleared its stored trip state on the way out.
        assertEquals(null, AppStateManager(app).getCommonData())
    }

    private fun sendOffer() {
        compose.onNodeWithText("Aceptar").performClick()
        // Completes only when the passenger socket has received send_offer.
        compose.waitUntil(10_000) { offeredPrice != null }
    }

    @Test
    fun offerAcceptedByThePassengerThenFinalized() {
        waitForText("Ana Torres")
        // Two increments and one decrement leave the price one step up, which must display as S/
        // 9.00.
        compose.onNodeWithText("+").performClick()
        compose.onNodeWithText("+").performClick()
        compose.onNodeWithText("-").performClick()
        compose.onNodeWithText("S/ 9.00").assertExists()
        sendOffer()
        assertEquals("9.00", offeredPrice)
        assertEquals(true, AppStateManager(app).getCommonData()!!["isOfferSent"])

        passenger.emit("offer_accepted", JSONObject().put("tripId", viajeId).put("driverId", driverId).put("price", offeredPrice))
        waitForText("Finalizar Viaje")
        // Acceptance reaches the server asynchronously, so this polls until the viaje is "En
        // curso" before reading its fields.
        compose.waitUntil(10_000) { viajeOnServer().second!!.getString("estadoViaje") == "En curso" }
        val accepted = viajeOnServer().second!!
        assertEquals("987654321", accepted.getString("numeroMototaxista"))
        assertEquals("9.00", accepted.getString("monto"))
        assertEquals(AppStateManager.VIAJE_STATE_EN_CURSO, AppStateManager(app).getViajeState())

        compose.onNodeWithText("Finalizar Viaje").performClick()
        waitForText("¿Has llegado a tu destino?")
        compose.onNodeWithText("Sí, Finalizar").performClick()
        assertBackOnHome()
        assertEquals("Finalizado", viajeOnServer().second!!.getString("estadoViaje"))
    }

    @Test
    fun acceptanceRefusedByTheServerDoesNotStartTheRide() {
        sendOffer()
        (URL("${Backend.url}/viajes/$viajeId/aceptar").openConnection() as HttpURLConnection).apply {
            // The trip is assigned to another phone number before the passenger accepts. Reading
            // responseCode after this block is what makes the PUT go out.
            requestMethod = "PUT"; doOutput = true; setRequestProperty("Content-Type", "application/json")
            outputStream.use { it.write("""{"numeroMototaxista":"912345678"}""".toByteArray()) }
        }.responseCode // another driver took the trip first
        passenger.emit("offer_accepted", JSONObject().put("tripId", viajeId).put("driverId", driverId).put("price", offeredPrice))
        compose.waitUntil(10_000) { AppStateManager(app).getViajeState() == AppStateManager.VIAJE_STATE_OFERTA_ACEPTADA }
        // The sleep and idle give any later state change time to happen, so the asserts below show
        // the ride really never started.
        Thread.sleep(2000)
        compose.waitForIdle()
        assertEquals(AppStateManager.VIAJE_STATE_OFERTA_ACEPTADA, AppStateManager(app).getViajeState())
        compose.onNodeWithText("Finalizar Viaje").assertDoesNotExist()
    }

    @Test
    fun offerRejectedShowsTheNotice() {
        sendOffer()
        passenger.emit("offer_rejected", JSONObject().put("tripId", viajeId).put("driverId", driverId))
        waitForText("Otro conductor ya aceptó este viaje")
        // More than one node carries the text Aceptar, and the last one found is clicked.
        compose.onAllNodesWithText("Aceptar").onLast().performClick()
        assertBackOnHome()
    }

    @Test
    fun tripDeletedOnTheServerShowsItCancelled() {
        (URL("${Backend.url}/viajes/$viajeId").openConnection() as HttpURLConnection).apply { requestMethod = "DELETE" }.responseCode
        // The deletion was made only over HTTP, so the notice must reach the screen with no UI
        // action.
        waitForText("El viaje fue cancelado")
        compose.onAllNodesWithText("Aceptar").onLast().performClick()
        assertBackOnHome()
    }

    @Test
    fun cancelDeletesTheTrip() {
        compose.onNodeWithContentDescription("Close").performClick()
        waitForText("¿Quieres cancelar el viaje?")
        compose.onNodeWithText("Sí").performClick()
        assertBackOnHome()
        // A 404 from the server confirms the cancel removed the viaje.
        assertEquals(404, viajeOnServer().first)
    }

    @Test
    fun directionsGiveTheStepPointsAndDuration() {
        val from = LatLng(-12.0513, -77.0347)
        val to = LatLng(-12.0671, -77.0338)
        // With the key "KEY", the expected 16 points, exact endpoints and "5 mins" duration come
        // from the backend's directions answer.
        val (points, duration) = runBlocking { getDirections(from, to, "KEY") }
        assertEquals(16, points.size)
        assertEquals(from, points.first())
        assertEquals(to, points.last())
        assertEquals("5 mins", duration)
    }
}
