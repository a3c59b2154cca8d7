/*
 * Exercises the chat screen end to end. The activity speaks as the driver through the shared
 * SocketManager, while a second socket.io client in the test plays the passenger, and the
 * backend's conversation endpoint is read to see what was stored. setUp restarts the backend,
 * grants microphone and camera, stores the driver's session, and registers both sockets,
 * collecting each chat_message_received event the passenger gets; tearDown closes the activity and
 * both sockets. The send/mic button is found by its position beside the text field, and the
 * shadowed MediaRecorder makes a recording leave a real file to upload.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaRecorder
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ixlalio.sihaymenugestiondepedidos.network.SocketManager
import io.socket.client.IO
import io.socket.client.Socket
import java.io.ByteArrayInputStream
import java.io.File
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowToast

/**
 * Chat of the driver (senderId) with the passenger (recipientId, a second socket client) against
 * the backend replacement. Screen 400dp wide: a slide left past -140dp discards a recording.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h860dp-xhdpi", shadows = [MensajeTest.Microphone::class])
class MensajeTest {
    /** The microphone: a started recording writes some audio to its output file. */
    @Implements(MediaRecorder::class)
    class Microphone : ShadowMediaRecorder() {
        /**
         * Robolectric calls this in place of MediaRecorder.start: after the base shadow records
         * the start, 2048 bytes (each index truncated to a byte) go to the output path, so the
         * stopped recording has a non-empty file to send.
         */
        @Implementation
        override fun start() {
            super.start()
            File(outputPath).writeBytes(ByteArray(2048) { it.toByte() })
        }
    }

    @get:Rule
    val composeRule = createEmptyComposeRule()

    private val driverId = "665f1a2b3c4d5e6f7a8b9c01"
    private val clientId = "665f1a2b3c4d5e6f7a8b9e01"
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Thread-safe because the socket client adds from its own event thread while the test's waits
     * read it on the test thread.
     */
    private val received = CopyOnWriteArrayList<JSONObject>()
    /**
     * Assigned in setUp, so every test has a connected passenger before the activity opens.
     */
    private lateinit var passenger: Socket
    /**
     * Null until open(); tearDown closes it only when a test opened one.
     */
    private var scenario: ActivityScenario<MensajeActivity>? = null

    @Before
    fun setUp() {
        Backend.restart()
        // Granted up front so recording and camera don't stop at a permission prompt;
        // tapOnBlankFieldHintsToHold denies the microphone again.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        SessionManager(app).createLoginSession(driverId, "Carlos Quispe Mamani", "carlos@example.com", "987654321", "45678912", "Q45678912", "1234-5A", "clave123")
        // As MainScreen does for the logged-in driver.
        SocketManager.register(driverId)
        passenger = IO.socket(Backend.url)
        // Each payload arrives as the event's first argument, a JSONObject.
        passenger.on("chat_message_received") { received.add(it[0] as JSONObject) }
        passenger.connect()
        // Registers the passenger under clientId, so messages addressed to that id reach this
        // socket, as the tests expect.
        passenger.emit("register", clientId)
    }

    @After
    fun tearDown() {
        scenario?.close()
        passenger.disconnect()
        SocketManager.disconnect()
    }

    private fun open() {
        // The extras set the two sides: senderId is the logged-in driver and recipientId the
        // passenger socket's id.
        scenario = ActivityScenario.launch(
            Intent(app, MensajeActivity::class.java)
                .putExtra("driverName", "Ana Torres").putExtra("senderId", driverId).putExtra("recipientId", clientId)
        )
    }

    /**
     * Reads the stored conversation over HTTP, passenger id first and driver second, and turns its
     * messages array into a list in the server's order.
     */
    private fun conversation() =
        JSONObject(URL("${Backend.url}/api/chat/conversation/$clientId/$driverId").readText()).getJSONArray("messages")
            .let { a -> List(a.length()) { a.getJSONObject(it) } }

    private fun passengerSays(text: String) {
        // The passenger's message goes through the server as a socket event, as a real client's
        // would, not straight into the activity.
        passenger.emit("chat_message", JSONObject().put("senderId", clientId).put("recipientId", driverId).put("type", "text").put("text", text))
    }

    /**
     * Ten-second polling wait; on timeout waitUntil throws and the test fails.
     */
    private fun waitFor(condition: () -> Boolean) = composeRule.waitUntil(timeoutMillis = 10_000, condition = condition)

    private fun shown(text: String) = composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    // The send/mic button sits 8dp right of the text field, 48dp wide.
    private fun sendButton(): Offset = with(composeRule.density) {
        val field = composeRule.onNode(hasSetTextAction()).getBoundsInRoot()
        // x is field.right + 32dp, the 8dp gap plus half of the 48dp width, which is the button's
        // centre; y is the field's vertical middle. Bounds are in dp and are turned into pixels
        // with the rule's density.
        Offset((field.right + 32.dp).toPx(), ((field.top + field.bottom) / 2).toPx())
    }

    /**
     * Presses the button, drags left by slideDp over 500 ms and releases. Against the -140dp
     * discard point, 130 keeps the recording and 150 discards it.
     */
    private fun holdAndSlide(slideDp: Float) {
        val button = sendButton()
        composeRule.onRoot().performTouchInput {
            down(button)
            moveBy(Offset(-slideDp.dp.toPx(), 0f), delayMillis = 500)
            up()
        }
    }

    /**
     * Answers the latest startActivityForResult of the activity with RESULT_OK and data; prepare
     * runs on the activity first, for instance to serve content for a picked uri. A request must
     * be pending, or nextStartedActivityForResult gives null.
     */
    private fun pickResult(data: Intent, prepare: (Activity) -> Unit = {}) = scenario!!.onActivity {
        prepare(it)
        shadowOf(it).receiveResult(shadowOf(it).nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
    }

    /**
     * Every node with the Button role, in tree order; the tests take the camera and gallery
     * buttons as the last two.
     */
    private fun iconButtons() = composeRule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))
    /**
     * Audio bubbles are recognised by exposing a SetProgress action, as a seek bar does.
     */
    private val audioBubbles = SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)

    @Test
    fun driverAndPassengerChat() {
        passengerSays("¿Ya llegas?")
        // The message must be stored before the screen opens, so it appears through the history
        // load rather than the live socket.
        waitFor { conversation().isNotEmpty() }
        open()
        waitFor { shown("¿Ya llegas?") }

        composeRule.onNode(hasSetTextAction()).performTextInput("Voy en camino")
        composeRule.onRoot().performTouchInput { click(sendButton()) }
        // The driver's message must reach the passenger carrying the session's full name as
        // senderName.
        waitFor { received.any { it.optString("text") == "Voy en camino" && it.optString("senderName") == "Carlos Quispe Mamani" } }
        passengerSays("Estoy en la puerta")
        waitFor { shown("Estoy en la puerta") }

        // The loaded message has a server id: deleted there too
        composeRule.onNodeWithText("¿Ya llegas?").performTouchInput { longClick() }
        composeRule.onNodeWithText("¿Deseas eliminar este mensaje?").assertExists()
        composeRule.onNodeWithText("Eliminar").performClick()
        waitFor { !shown("¿Ya llegas?") }
        // Checks the server copy, not only the screen.
        assertTrue(conversation().none { it.optString("text") == "¿Ya llegas?" })

        // Camera photo, then a gallery picture
        iconButtons().fetchSemanticsNodes().size.let { iconButtons()[it - 2].performClick() }
        // The camera result carries a 20×20 bitmap in the "data" extra, as a thumbnail capture
        // does.
        pickResult(Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)))
        val picked = Uri.parse("content://media/external/images/media/7")
        iconButtons().fetchSemanticsNodes().size.let { iconButtons()[it - 1].performClick() }
        pickResult(Intent().setData(picked)) {
            // The picked uri needs readable content, so 64 bytes are served for it before the
            // result arrives.
            shadowOf(it.contentResolver).registerInputStreamSupplier(picked) { ByteArrayInputStream(ByteArray(64)) }
        }
        // Both pictures must reach the passenger with uploaded URLs, exactly two image events.
        waitFor { received.count { it.optString("type") == "image" && it.optString("imageUrl").contains("/uploads/") } == 2 }

        // Held and slid short of the discard point: sent
        holdAndSlide(130f)
        // The bubble appears locally first; the upload is checked on the passenger's side after.
        composeRule.onAllNodes(audioBubbles).assertCountEquals(1)
        waitFor { received.any { it.optString("type") == "audio" && it.optString("audioUrl").contains("/uploads/") } }
    }

    @Test
    fun reopenedChatLeavesOneMessageListener() {
        // Each pass closes the earlier scenario and opens a new one, so two chat screens come and
        // go on the same shared socket.
        repeat(2) {
            scenario?.close()
            open()
            composeRule.waitForIdle()
        }
        // Reads SocketManager's private socket field by reflection; a listener left by the first
        // screen would make the count 2.
        val socket = SocketManager::class.java.getDeclaredField("socket").apply { isAccessible = true }.get(SocketManager) as Socket
        assertEquals(1, socket.listeners("chat_message_received").size)
    }

    @Test
    fun tapOnBlankFieldHintsToHold() {
        // Without the microphone permission a tap cannot start a recording.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        open()
        // With the field blank the button is the mic, so a plain tap only gives the hold hint.
        composeRule.onRoot().performTouchInput { click(sendButton()) }
        composeRule.waitForIdle()
        assertEquals("Mantén presionado para grabar", ShadowToast.getTextOfLatestToast())
        composeRule.onAllNodes(audioBubbles).assertCountEquals(0)
    }

    @Test
    fun slidePastDiscardPointSendsNothing() {
        open()
        // 150dp lies past the -140dp discard point.
        holdAndSlide(150f)
        composeRule.waitForIdle()
        composeRule.onAllNodes(audioBubbles).assertCountEquals(0)
        // A fixed sleep because the check is for an absence: a late upload would have had a second
        // to land.
        Thread.sleep(1000)
        assertTrue(conversation().isEmpty())
        // No recording file may remain in the chat's folder under filesDir; listFiles() gives null
        // when the folder is absent, so the folder must exist.
        assertTrue(File(app.filesDir, "chat_${driverId}_$clientId").listFiles()!!.isEmpty())
    }

    @Test
    fun messageWithoutServerIdIsDeletedOnScreenOnly() {
        open()
        composeRule.onNode(hasSetTextAction()).performTextInput("Hola")
        composeRule.onRoot().performTouchInput { click(sendButton()) }
        // Waiting until the passenger has Hola puts it in the store before the reply.
        waitFor { received.isNotEmpty() }
        passengerSays("Ya bajo")
        waitFor { shown("Ya bajo") }

        // Delivered by the socket, whose message id is not read
        composeRule.onNodeWithText("Ya bajo").performTouchInput { longClick() }
        composeRule.onNodeWithText("Eliminar").performClick()
        waitFor { !shown("Ya bajo") }
        assertTrue(shown("Hola"))
        // The server keeps both messages in send order; the delete changed only the screen.
        assertEquals(listOf("Hola", "Ya bajo"), conversation().map { it.optString("text") })
    }
}
