package com.ixlalio.sihaymenugestiondepedidos

import android.content.Intent
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.Calendar
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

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
            extras.forEach { (k, v) -> if (v is Int) putExtra(k, v) else putExtra(k, v as String) }
        }
    )

    @Test
    fun calendarDayFromProfileOpensTheTripsOfThatDay() {
        ActivityScenario.launch(PerfilActivity::class.java)
        compose.onNodeWithText("Historial de viajes").performClick()
        ActivityScenario.launch<CalendarioActivity>(startedActivity(CalendarioActivity::class.java))
        val now = Calendar.getInstance()
        val shift = (now.get(Calendar.YEAR) - 2026) * 12 + now.get(Calendar.MONTH) - Calendar.NOVEMBER
        repeat(abs(shift)) { compose.onNodeWithContentDescription(if (shift > 0) "Anterior" else "Siguiente").performClick() }
        compose.onNodeWithText("Noviembre 2026").assertExists()
        compose.onAllNodesWithText("20").onFirst().performClick()
        compose.onNode(isToggleable()).performClick() // "Fijar hora" off: the whole day
        compose.onNodeWithText("Ver viajes: 20/11/26").performClick()

        val intent = startedActivity(HistorialActivity::class.java)
        assertEquals(listOf(2026, 11, 20), listOf("FILTER_YEAR", "FILTER_MONTH", "FILTER_DAY").map { intent.getIntExtra(it, -1) })
        assertFalse(intent.hasExtra("FILTER_HOUR"))
        ActivityScenario.launch<HistorialActivity>(intent)
        compose.waitForText("Plaza San Martín")
        compose.onNodeWithText("Pollería El Rancho").assertExists()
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
        openHistorial("FILTER_YEAR" to 2026, "FILTER_MONTH" to 11, "FILTER_DAY" to 21)
        compose.waitForText("No hay viajes")
    }

    @Test
    fun filterChipsStartAtTheGivenFilterAndNarrowTheList() {
        openHistorial("SELECTED_FILTER" to "Viajes")
        compose.waitForText("Parque Kennedy")
        compose.onNodeWithText("Pollería El Rancho").assertDoesNotExist()
        compose.onNodeWithText("Pedidos").performClick()
        compose.onNodeWithText("Pollería El Rancho").assertExists()
        compose.onNodeWithText("Parque Kennedy").assertDoesNotExist()
        assertEquals("Pedidos", AppStateManager(app).getHistorialData()["selectedFilter"])
    }
}
