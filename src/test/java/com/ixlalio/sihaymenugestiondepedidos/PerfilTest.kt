package com.ixlalio.sihaymenugestiondepedidos

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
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

internal const val SEED_ID = "665f1a2b3c4d5e6f7a8b9c01"

/** Opens the seed driver's session as log-in does. */
internal fun loginSeedDriver() = SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(
    SEED_ID, "Carlos Quispe Mamani", "carlos@example.com", "987654321", "45678912", "Q45678912", "1234-5A", "clave123"
)

/** Calls the backend replacement directly; returns the status code and body. */
internal fun backend(method: String, path: String, json: String? = null): Pair<Int, String> {
    val c = URL(Backend.url + path).openConnection() as HttpURLConnection
    c.requestMethod = method
    if (json != null) {
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(json.toByteArray()) }
    }
    val code = c.responseCode
    return code to (if (code < 400) c.inputStream else c.errorStream).bufferedReader().readText()
}

/** The next Activity the app started of this class (earlier starts of other classes are skipped). */
internal fun startedActivity(cls: Class<*>): Intent =
    generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        .first { it.component?.className == cls.name }

internal fun ComposeTestRule.waitForText(text: String) =
    waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1000dp")
class PerfilTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app get() = RuntimeEnvironment.getApplication()
    private fun serverPhoto() = JSONObject(backend("GET", "/mototaxi/$SEED_ID").second).optString("fotoPerfil")

    @Before
    fun setUp() {
        Backend.restart()
        loginSeedDriver()
    }

    /** Picks this file in the gallery the profile opened. */
    private fun pick(scenario: ActivityScenario<PerfilActivity>, file: File) = scenario.onActivity { activity ->
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun profileShowsNameEarningsAndNewPhotoAfterReopening() {
        backend("POST", "/mototaxi/$SEED_ID/historial", """{"plato":"Viaje","ganancia":7,"recogida":"A","entrega":"B"}""")
        val summary = JSONObject(backend("GET", "/mototaxi/$SEED_ID/resumen").second)
        val scenario = ActivityScenario.launch(PerfilActivity::class.java)
        compose.onNodeWithText("Carlos Quispe Mamani").assertExists()
        listOf("diario", "semanal", "mensual", "anual").forEach { compose.waitForText("S/ ${summary.getInt(it)}") }
        compose.onNodeWithContentDescription("Foto de perfil").assertDoesNotExist()

        compose.onNodeWithText("Cambiar foto").performClick()
        val png = File(app.cacheDir, "picked.png")
        png.writeBytes(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="))
        pick(scenario, png)
        compose.waitUntil(10_000) { serverPhoto().isNotEmpty() }
        assertEquals(serverPhoto(), SessionManager(app).getProfileImagePath())
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Foto de perfil").fetchSemanticsNodes().isNotEmpty() }
        scenario.close()

        ActivityScenario.launch(PerfilActivity::class.java)
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Foto de perfil").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun failedPhotoUploadShowsToast() {
        val scenario = ActivityScenario.launch(PerfilActivity::class.java)
        compose.onNodeWithText("Cambiar foto").performClick()
        pick(scenario, File(app.cacheDir, "missing.png"))
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Error al actualizar la foto" }
        assertNull(SessionManager(app).getProfileImagePath())
    }

    @Test
    fun personalDataShowsSessionFieldsAndGoesBackToProfile() {
        ActivityScenario.launch(PerfilActivity::class.java)
        compose.onNodeWithText("Información personal").performClick()
        ActivityScenario.launch<InformacionActivity>(startedActivity(InformacionActivity::class.java))
        listOf("Carlos Quispe Mamani", "carlos@example.com", "987654321", "45678912", "Q45678912", "1234-5A")
            .forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithContentDescription("Volver").performClick()
        startedActivity(PerfilActivity::class.java)
    }

    @Test
    fun logOutReturnsToSignUp() {
        ActivityScenario.launch(PerfilActivity::class.java)
        compose.onNodeWithText("Cerrar sesión").performClick()
        assertEquals("signup", startedActivity(MainActivity::class.java).getStringExtra("DESTINATION"))
        assertFalse(SessionManager(app).isLoggedIn())
    }

    @Test
    fun deleteAccountRemovesDriverOnServerAndReturnsToSignUp() {
        ActivityScenario.launch(PerfilActivity::class.java)
        compose.onNodeWithText("Eliminar cuenta").performClick()
        compose.onNodeWithText("Eliminar").performClick()
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Cuenta eliminada" }
        assertEquals(404, backend("GET", "/mototaxi/$SEED_ID").first)
        assertEquals("signup", startedActivity(MainActivity::class.java).getStringExtra("DESTINATION"))
        assertFalse(SessionManager(app).isLoggedIn())
    }
}
