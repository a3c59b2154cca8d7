/*
 * Covers the profile screen and the trip history it leads to, all against the backend replacement
 * with the seed driver logged in. Top-level helpers call the server over raw HTTP, error statuses
 * included, take the next started activity of a given class from the application's queue, and wait
 * up to 30 seconds for text. PerfilTest checks earnings, the photo upload and its failure,
 * personal data, log-out and account deletion; HistorialTest reaches the history through the
 * calendar or opens it directly with filter extras. Robolectric only records the activities the
 * app starts, so tests relaunch them from the captured intent.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import java.util.Calendar
import kotlin.math.abs
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

private const val SEED_ID = "665f1a2b3c4d5e6f7a8b9c01"

/** Opens the seed driver's session as log-in does. */
private fun loginSeedDriver() = SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(
    SEED_ID, "Carlos Quispe Mamani", "carlos@example.com", "987654321", "45678912", "Q45678912", "1234-5A", "clave123"
)

/** Calls the backend replacement directly; returns the status code and body. */
private fun backend(method: String, path: String, json: String? = null): Pair<Int, String> {
    val c = URL(Backend.url + path).openConnection() as HttpURLConnection
    c.requestMethod = method
    if (json != null) {
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(json.toByteArray()) }
    }
    // Reading responseCode first lets error statuses come back: at 400 or above the body is read
    // from errorStream, since inputStream would throw.
    val code = c.responseCode
    return code to (if (code < 400) c.inputStream else c.errorStream).bufferedReader().readText()
}

/** The next Activity the app started of this class (earlier starts of other classes are skipped). */
private fun startedActivity(cls: Class<*>): Intent =
    generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        .first { it.component?.className == cls.name }

/**
 * A 30-second poll; waitUntil throws on timeout.
 */
private fun ComposeTestRule.waitForText(text: String) =
    waitUntil(30_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1000dp")
class PerfilTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The server's current photo value, with a JSON null read as an empty string so comparisons
     * are between strings.
     */
    private fun serverPhoto() = JSONObject(backend("GET", "/mototaxi/$SEED_ID").second).let { if (it.isNull("fotoPerfil")) "" else it.getString("fotoPerfil") }

    @Before
    fun setUp() {
        Backend.restart()
        loginSeedDriver()
    }

    /** Picks this file in the gallery the profile opened. */
    private fun pick(scenario: ActivityScenario<PerfilActivity>, file: File) = scenario.onActivity { activity ->
        val request = shadowOf(activity).nextStartedActivityForResult
        // The profile must have asked for content from a picker, not a capture.
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // Answers that request with the file's uri, as if the user had chosen it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun profileShowsNameEarningsAndNewPhotoAfterReopening() {
        // Adds an entry earning 7 before the summary is read, so the screen is compared against
        // totals that include it.
        backend("POST", "/mototaxi/$SEED_ID/historial", """{"plato":"Viaje","ganancia":7,"recogida":"A","entrega":"B"}""")
        // The summary gives the daily, weekly, monthly and yearly totals the screen should show.
        val summary = JSONObject(backend("GET", "/mototaxi/$SEED_ID/resumen").second)
        val seedPhoto = serverPhoto()
        SessionManager(app).saveProfileImagePath(seedPhoto) // as home keeps it from the server
        val scenario = ActivityScenario.launch(PerfilActivity::class.java)
        compose.onNodeWithText("Carlos Quispe Mamani").assertExists()
        // Each total is shown as "S/ " followed by its integer value.
        listOf("diario", "semanal", "mensual", "anual").forEach { compose.waitForText("S/ ${summary.getInt(it)}") }
        compose.waitUntil(30_000) { compose.onAllNodesWithContentDescription("Foto de perfil").fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithText("Cambiar foto").performClick()
        val png = File(app.cacheDir, "picked.png")
        // Writes the decoded Base64 bytes to picked.png in the cache, for the picker to return.
        png.writeBytes(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="))
        pick(scenario, png)
        // The upload has finished once the server's photo value changes; the session must then
        // hold that same value.
        compose.waitUntil(30_000) { serverPhoto() != seedPhoto }
        assertEquals(serverPhoto(), SessionManager(app).getProfileImagePath())
        scenario.close()

        ActivityScenario.launch(PerfilActivity::class.java)
        // A fresh profile screen must show a photo again after the change.
        compose.waitUntil(30_000) { compose.onAllNodesWithContentDescription("Foto de perfil").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun failedPhotoUploadShowsToast() {
        val scenario = ActivityScenario.launch(PerfilActivity::class.java)
        compose.onNodeWithText("Cambiar foto").performClick()
        // missing.png is never created, so nothing can be read for the upload.
        pick(scenario, File(app.cacheDir, "missing.png"))
        compose.waitUntil(30_000) { ShadowToast.getTextOfLatestToast() == "Error al actualizar la foto" }
        // A failed upload leaves no photo path in the session.
        assertNull(SessionManager(app).getProfileImagePath())
    }

    @Test
    fun personalDataShowsSessionFieldsAndGoesBackToProfile() {
        val perfil = ActivityScenario.launch(PerfilActivity::class.java)
        compose.onNodeWithText("Información personal").performClick()
        // The profile only queued the start; it is closed, and the queued InformacionActivity
        // intent is then launched by hand.
        perfil.close()
        ActivityScenario.launch<InformacionActivity>(startedActivity(InformacionActivity::class.java))
        listOf("Carlos Quispe Mamani", "carlos@example.com", "987654321", "45678912", "Q45678912", "1234-5A")
            .forEach { compose.onNodeWithText(it).assertExists() }
        // The password is neither kept on the device nor shown.
        compose.onNodeWithText("********").assertExists()
        // No value stored in the AppSession preferences equals the log-in password.
        assertFalse(app.getSharedPreferences("AppSession", 0).all.containsValue("clave123"))
        compose.onNodeWithContentDescription("Volver").performClick()
        // Volver is checked through the PerfilActivity start it queues.
        startedActivity(PerfilActivity::class.java)
    }

    @Test
    fun logOutReturnsToSignUp() {
        ActivityScenario.launch(PerfilActivity::class.java)
        compose.onNodeWithText("Cerrar sesión").performClick()
        // Log-out sends MainActivity to signup and clears the session.
        assertEquals("signup", startedActivity(MainActivity::class.java).getStringExtra("DESTINATION"))
        assertFalse(SessionManager(app).isLoggedIn())
    }

    @Test
    fun deleteAccountRemovesDriverOnServerAndReturnsToSignUp() {
        ActivityScenario.launch(PerfilActivity::class.java)
        compose.onNodeWithText("Eliminar cuenta").performClick()
        // onNodeWithText matches the whole text by default, so this is the dialog's button, not
        // "Eliminar cuenta".
        compose.onNodeWithText("Eliminar").performClick()
        compose.waitUntil(30_000) { ShadowToast.getTextOfLatestToast() == "Cuenta eliminada" }
        // The driver is gone on the server: GET now answers 404.
        assertEquals(404, backend("GET", "/mototaxi/$SEED_ID").first)
        assertEquals("signup", startedActivity(MainActivity::class.java).getStringExtra("DESTINATION"))
        assertFalse(SessionManager(app).isLoggedIn())
    }
}

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1000dp")
class HistorialTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.restart()
        loginSeedDriver()
    }

    private fun openHistorial(vararg extras: Pair<String, Any>) = ActivityScenario.launch<HistorialActivity>(
        Intent(app, HistorialActivity::class.java).apply {
            // Int values are put as int extras; any other value must be a String, or the cast
            // fails.
            extras.forEach { (k, v) -> if (v is Int) putExtra(k, v) else putExtra(k, v as String) }
        }
    )

    @Test
    fun calendarDayFromProfileOpensTheTripsOfThatDay() {
        ActivityScenario.launch(PerfilActivity::class.java)
        compose.onNodeWithText("Historial de viajes").performClick()
        // The calendar's time wheels keep re-snapping, so Compose never idles there: step its clock by hand.
        compose.mainClock.autoAdvance = false
        // The calendar intent the profile queued is launched by hand.
        val calendar = ActivityScenario.launch<CalendarioActivity>(startedActivity(CalendarioActivity::class.java))
        // Each tap advances the paused clock by 500 ms so the click's effects get drawn.
        fun tap(node: SemanticsNodeInteraction) { node.performClick(); compose.mainClock.advanceTimeBy(500) }
        // Lets the calendar draw its first frames.
        compose.mainClock.advanceTimeBy(500)
        val now = Calendar.getInstance()
        // Months between November 2026 and the current month, positive when now is later. For
        // example, March of the year before gives -12 + 2 - 10 = -20, so 20 taps on Siguiente.
        val shift = (now.get(Calendar.YEAR) - 2026) * 12 + now.get(Calendar.MONTH) - Calendar.NOVEMBER
        repeat(abs(shift)) { tap(compose.onNodeWithContentDescription(if (shift > 0) "Anterior" else "Siguiente")) }
        // The calendar must now show November 2026, the month of the trips looked for.
        compose.onNodeWithText("Noviembre 2026").assertExists()
        // Enero 2027 spans six week rows: its last one is shown as well.
        repeat(2) { tap(compose.onNodeWithContentDescription("Siguiente")) }
        // The 31st must be displayed, not only composed, so the sixth row fits on the 1000dp-high
        // screen.
        compose.onNode(hasText("31") and hasClickAction()).assertIsDisplayed()
        repeat(2) { tap(compose.onNodeWithContentDescription("Anterior")) }
        // onFirst picks the first of the nodes whose text is 20.
        tap(compose.onAllNodesWithText("20").onFirst())
        tap(compose.onNode(isToggleable())) // "Fijar hora" off: the whole day
        // The button label repeats the chosen day as dd/MM/yy.
        tap(compose.onNodeWithText("Ver viajes: 20/11/26"))
        calendar.close()
        // Automatic clock advance is restored before the history screen, whose waits rely on it.
        compose.mainClock.autoAdvance = true

        val intent = startedActivity(HistorialActivity::class.java)
        // Month 11 is November as a calendar number, not Calendar's zero-based 10.
        assertEquals(listOf(2026, 11, 20), listOf("FILTER_YEAR", "FILTER_MONTH", "FILTER_DAY").map { intent.getIntExtra(it, -1) })
        // With Fijar hora off, no hour filter is sent.
        assertFalse(intent.hasExtra("FILTER_HOUR"))
        ActivityScenario.launch<HistorialActivity>(intent)
        compose.waitForText("Plaza San Martín")
        compose.onNodeWithText("Pollería El Rancho").assertExists()
        // Parque Kennedy does appear in the unfiltered history, so here the day filter is what
        // removes it.
        compose.onNodeWithText("Parque Kennedy").assertDoesNotExist()
    }

    @Test
    fun historyWithoutDateListsAllTrips() {
        openHistorial()
        compose.waitForText("Plaza San Martín")
        listOf("Pollería El Rancho", "Parque Kennedy").forEach { compose.onNodeWithText(it).assertExists() }
    }

    @Test
    fun dayWithoutTripsShowsEmptyList() {
        // The 21st has no trips, so the empty-list text is shown.
        openHistorial("FILTER_YEAR" to 2026, "FILTER_MONTH" to 11, "FILTER_DAY" to 21)
        compose.waitForText("No hay viajes")
    }

    @Test
    fun filterChipsStartAtTheGivenFilterAndNarrowTheList() {
        // SELECTED_FILTER sets the starting chip; Viajes shows trips only.
        openHistorial("SELECTED_FILTER" to "Viajes")
        compose.waitForText("Parque Kennedy")
        compose.onNodeWithText("Pollería El Rancho").assertDoesNotExist()
        compose.onNodeWithText("Pedidos").performClick()
        compose.onNodeWithText("Pollería El Rancho").assertExists()
        compose.onNodeWithText("Parque Kennedy").assertDoesNotExist()
        // Switching to Pedidos swaps the list and is saved in AppStateManager.
        assertEquals("Pedidos", AppStateManager(app).getHistorialData()["selectedFilter"])
    }
}
