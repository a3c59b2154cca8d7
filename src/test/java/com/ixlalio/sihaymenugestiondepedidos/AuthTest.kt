/*
 * Drives the sign-up, log-in and password-recovery screens through Compose test rules under
 * Robolectric against a local server, then checks the outcome both in the app's stored session and
 * in the server's data. Helpers find editable fields by their position on screen, wait for toasts,
 * and read the queue of activities the app started. The recovery test passes each screen's started
 * Intent on to the next launch, so extras such as EMAIL flow between screens as they would in the
 * app.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Sign-up (J2), log-in (J3) and password recovery (J4) against the backend replacement. */
@RunWith(AndroidJUnit4::class)
class AuthTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val seedId = "665f1a2b3c4d5e6f7a8b9c01" // driver 987654321 / clave123 of stubs/data.json

    /**
     * Each test starts on a freshly seeded server, so accounts created or passwords changed by one
     * test never reach another.
     */
    @Before fun setUp() = Backend.restart()

    private fun open(cls: Class<out Activity>, vararg extras: Pair<String, String>) =
        ActivityScenario.launch<Activity>(Intent(app, cls).apply { extras.forEach { (k, v) -> putExtra(k, v) } })

    /**
     * Index i counts text-input nodes in semantics-tree order, so field(0) is the first input on
     * screen; fillSignUp and logIn depend on that order.
     */
    private fun field(i: Int) = compose.onAllNodes(hasSetTextAction())[i]
    /**
     * Reads what a field really holds, to see what the input filters kept.
     */
    private fun text(i: Int) = field(i).fetchSemanticsNode().config[SemanticsProperties.EditableText].text
    private fun click(label: String) = compose.onNodeWithText(label).performClick()
    /**
     * Polls for up to 10 s and fails by timeout if the latest toast never shows exactly this text.
     */
    private fun toast(text: String) = compose.waitUntil(timeoutMillis = 10_000) { ShadowToast.getTextOfLatestToast() == text }
    private fun loggedIn() = SessionManager(app).isLoggedIn()
    private fun sessionId() = SessionManager(app).getUserDetails()[SessionManager.KEY_USER_ID]

    /** The next Activity the app started of class [cls] (others started meanwhile are skipped). */
    private fun started(cls: Class<*>): Intent {
        var intent: Intent? = null
        compose.waitUntil(timeoutMillis = 10_000) {
            // Each poll drains the started-activity queue until it finds cls; intents of other
            // classes are consumed on the way and cannot be read later.
            intent = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
            intent != null
        }
        // Not null here, since waitUntil only returns once the lambda saw an intent.
        return intent!!
    }

    /**
     * Eight values in form order: name, e-mail, phone, two numeric fields, plate, association,
     * password; replacement overwrites whatever a field held.
     */
    private fun fillSignUp(phone: String) =
        listOf("Nuevo Conductor", "nuevo@gmail.com", phone, "12345678", "87654321", "AB-1234", "Asoc. Los Andes", "secreta1")
            .forEachIndexed { i, value -> field(i).performTextReplacement(value) }

    private fun logIn(phone: String, password: String) {
        field(0).performTextReplacement(phone)
        field(1).performTextReplacement(password)
        click("Iniciar Sesión")
    }

    @Test fun signUpUploadsFourPhotosAndLandsOnHomeLoggedIn() {
        // Granting the camera permission first lets each photo button go on to the camera request
        // read below.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        open(MainActivity::class.java).use { scenario ->
            fillSignUp("912345670")
            lateinit var activity: Activity
            scenario.onActivity { activity = it }
            for (label in listOf("Foto de Perfil", "Foto DNI", "Foto SOAT", "Antecedentes")) {
                compose.onNodeWithText(label).performScrollTo().performClick()
                // Once the permission answer is dispatched, the launcher asks the camera, which
                // answers with its preview bitmap.
                compose.waitForIdle()
                val request = shadowOf(activity).nextStartedActivityForResult
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
                // An 8×8 bitmap in the "data" extra mimics the thumbnail a camera returns for
                // ACTION_IMAGE_CAPTURE without an output URI.
                val photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
                shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
            }
            compose.onNodeWithText("REGISTRARME").performScrollTo().performClick()
            // Sign-up counts as done once the session is stored; the longer timeout allows for the
            // four uploads.
            compose.waitUntil(timeoutMillis = 15_000) { loggedIn() }
            // The server's record for the new phone is the reference: its _id must match the
            // session and each photo field must be a URL on this same server.
            val driver = JSONObject(URL("${Backend.url}/mototaxi/check/912345670").readText()).getJSONObject("mototaxi")
            assertEquals(driver.getString("_id"), sessionId())
            for (photo in listOf("fotoPerfil", "fotoDni", "fotoSoat", "antecedentes")) {
                assertTrue(photo, driver.getString(photo).startsWith("${Backend.url}/uploads/"))
            }
            assertEquals(driver.getString("fotoPerfil"), SessionManager(app).getProfileImagePath())
            assertTrue(ShadowToast.showedToast("Registro exitoso"))
            compose.waitUntil(timeoutMillis = 10_000) { AppStateManager(app).getCurrentActivity() == AppStateManager.ACTIVITY_MAIN }
        }
    }

    /**
     * With nothing filled, the submit button toasts; after typing into the filtered fields, the
     * form is filled but no photo taken, so submit asks for photos and stays logged out.
     */
    @Test fun signUpFormFiltersFieldsAndAsksForDataAndPhotos() {
        open(MainActivity::class.java).use {
            compose.onNodeWithText("REGISTRARME").performScrollTo().performClick()
            toast("Por favor completa todos los campos")
            field(2).performTextInput("98a")    // phone: a non-digit refuses the whole edit
            field(1).performTextInput("ana@gx") // e-mail: no allowed domain starts with "gx"
            field(5).performTextInput("ab")     // plate: letters are uppercased
            field(5).performTextInput("1")      // plate: the third character must be '-'
            assertEquals(listOf("", "", "AB"), listOf(text(2), text(1), text(5)))
            fillSignUp("912345670")
            compose.onNodeWithText("REGISTRARME").performScrollTo().performClick()
            toast("Por favor toma todas las fotos requeridas")
            assertFalse(loggedIn())
        }
    }

    @Test fun logInChecksPhoneAndPasswordWithTheServer() {
        // The DESTINATION extra "login" makes MainActivity show the log-in form.
        open(MainActivity::class.java, "DESTINATION" to "login").use {
            click("Iniciar Sesión")
            toast("Por favor completa todos los campos")
            // A wrong password for the seeded phone must toast and leave no session before the
            // right one logs in.
            logIn("987654321", "otra")
            toast("Teléfono o contraseña incorrectos")
            assertFalse(loggedIn())
            logIn("987654321", "clave123")
            compose.waitUntil(timeoutMillis = 10_000) { loggedIn() }
            assertEquals(seedId, sessionId())
        }
    }

    @Test fun forgottenPasswordIsResetWithTheEmailedCode() {
        val recuperar = open(MainActivity::class.java, "DESTINATION" to "login").use {
            click("¿Olvidaste tu contraseña?")
            started(RecuperarContrasenaActivity::class.java)
        }
        val codigo = ActivityScenario.launch<Activity>(recuperar).use {
            field(0).performTextReplacement("carlos@example.com")
            click("Enviar código")
            started(CodigoContrasenaActivity::class.java)
        }
        assertEquals("carlos@example.com", codigo.getStringExtra("EMAIL"))
        // The emailed code is read from the server's printed line for this address; last picks the
        // newest if several were printed.
        val code = Backend.output.last { it.startsWith("code for carlos@example.com: ") }.substringAfter(": ")
        val cambia = ActivityScenario.launch<Activity>(codigo).use {
            field(0).performTextReplacement(code)
            click("Verificar")
            started(CambiaContrasenaActivity::class.java)
        }
        val confirmacion = ActivityScenario.launch<Activity>(cambia).use {
            field(0).performTextReplacement("nueva456")
            field(1).performTextReplacement("nueva456")
            click("Cambiar contraseña")
            started(ConfirmacionContrasenaActivity::class.java)
        }
        ActivityScenario.launch<Activity>(confirmacion).use {
            click("Ir a la App Principal")
            started(MainActivity::class.java)
        }
        // Logging in with the new password shows the reset reached the server, not just the
        // screens.
        open(MainActivity::class.java, "DESTINATION" to "login").use {
            logIn("987654321", "nueva456")
            compose.waitUntil(timeoutMillis = 10_000) { loggedIn() }
        }
    }

    /**
     * Both screens are opened directly with their extras, skipping the steps that would normally
     * lead to them.
     */
    @Test fun wrongCodeAndDifferingPasswordsAreRefused() {
        open(CodigoContrasenaActivity::class.java, "EMAIL" to "carlos@example.com").use {
            field(0).performTextReplacement("000000")
            click("Verificar")
            toast("Código incorrecto")
        }
        open(CambiaContrasenaActivity::class.java, "EMAIL" to "carlos@example.com", "CODE" to "000000").use {
            field(0).performTextReplacement("nueva456")
            field(1).performTextReplacement("nueva457")
            click("Cambiar contraseña")
            toast("Las contraseñas no coinciden")
        }
        // Draining every started intent afterwards checks that neither refusal moved the flow
        // forward; the list is the failure message.
        val next = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(next.toString(), CambiaContrasenaActivity::class.java.name in next || ConfirmacionContrasenaActivity::class.java.name in next)
    }
}
