/*
 * Drives MainActivity under Robolectric against the backend replacement to check which screen it
 * opens at start-up and how a session ends. Each test restarts the backend and drops the shared
 * socket first. It stores a session through SessionManager when it needs one, launches the
 * activity, then waits on on-screen text, toasts, the saved session flag or the next started
 * intent. Waits poll the Compose semantics tree rather than sleeping, so a test fails only when
 * its timeout runs out.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixlalio.sihaymenugestiondepedidos.network.SocketManager
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J1: start and session, through MainActivity against the backend replacement. */
@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    /**
     * An empty rule: each test launches its activity through ActivityScenario or Robolectric, and
     * the rule only finds and waits on that activity's Compose content.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The seed driver's id; the delete test expects the backend to answer 200 for this account.
     */
    private val driverId = "665f1a2b3c4d5e6f7a8b9c01"

    @Before
    fun startBackend() {
        Backend.restart()
        // The socket of an earlier test would still be reconnecting to the server it had.
        SocketManager.disconnect()
    }

    /**
     * Stores a logged-in session the way log-in leaves it; only the id differs between tests.
     */
    private fun logIn(id: String) =
        SessionManager(context).createLoginSession(id, "Carlos", "carlos@example.com", "987654321", "", "", "", "clave123")

    /**
     * Polls the semantics tree for up to ten seconds until some node shows the text; waitUntil
     * throws on timeout, which fails the test.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun loggedOutStartsOnSignUpAndLoggedInOnHome() {
        // With no session the start screen is sign-up, recognised by its button label; use closes
        // the scenario before the next launch.
        ActivityScenario.launch(MainActivity::class.java).use { waitForText("REGISTRARME") }
        logIn(driverId)
        ActivityScenario.launch(MainActivity::class.java).use { waitForText("Saldo") }
        // Reaching home also leaves MainActivity recorded as the current activity in
        // AppStateManager.
        assertEquals("MainActivity", AppStateManager(context).getCurrentActivity())
    }

    @Test
    fun accountGoneOnServerLogsOutToSignUp() {
        // An id the backend replacement has no driver for, so the start-up account check finds
        // nothing.
        logIn("000000000000000000000000")
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("REGISTRARME")
            // The toast and the cleared session show that the missing account logs out, rather
            // than only changing screens.
            assertEquals("Tu cuenta no existe. Regístrate nuevamente.", ShadowToast.getTextOfLatestToast())
            assertFalse(SessionManager(context).isLoggedIn())
        }
    }

    @Test
    fun accountDeletedEventForMyPhoneAsksToLeave() {
        logIn(driverId)
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForText("Saldo")
            val shown = System.currentTimeMillis()
            // A wall-clock condition turns waitUntil into a two-second pause that still pumps the
            // main looper, giving the socket time to register before the delete event is sent.
            compose.waitUntil(5_000) { System.currentTimeMillis() - shown > 2_000 } // the socket registers
            // The administrator deletes the account; the server tells every socket.
            val conn = URL("${Backend.url}/mototaxi/$driverId").openConnection() as HttpURLConnection
            conn.requestMethod = "DELETE"
            // The delete must succeed before the dialog is awaited; otherwise a failed request
            // would show up only as a wait timeout.
            assertEquals(200, conn.responseCode)
            waitForText("Cuenta Deshabilitada")
            // Confirming the dialog is what logs out and returns to sign-up.
            compose.onNodeWithText("Entendido").performClick()
            waitForText("REGISTRARME")
            assertFalse(SessionManager(context).isLoggedIn())
        }
    }

    @Test
    fun destinationAndSavedScreenChooseWhereToStart() {
        // The DESTINATION extra picks the start screen; "login" opens the log-in screen.
        val login = Intent(context, MainActivity::class.java).putExtra("DESTINATION", "login")
        ActivityScenario.launch<MainActivity>(login).use { waitForText("Iniciar Sesión") }

        // A saved completed-order state makes MainActivity hand over to CompletadoActivity.
        AppStateManager(context).saveCompletadoState("S/12.00", "Menú del día", "Av. Lima 123", "Jr. Cusco 45", "Restaurante", "Cliente", "2 km", "8 min")
        // setup() runs create, start and resume synchronously, so the redirect intent is already
        // recorded when get() returns.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // nextStartedActivity pops the first intent the app started; the saved values must come
        // back as its extras.
        val reopened = shadowOf(main).nextStartedActivity
        assertEquals(CompletadoActivity::class.java.name, reopened.component?.className)
        assertEquals("S/12.00", reopened.getStringExtra("PRICE"))
        assertEquals("Av. Lima 123", reopened.getStringExtra("PICKUP_ADDR"))
        // MainActivity finishes itself after redirecting, so it does not stay under
        // CompletadoActivity.
        assertTrue(main.isFinishing)
    }
}
