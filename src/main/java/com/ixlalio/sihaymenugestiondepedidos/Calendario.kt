/*
 * Lets the user pick a day, and optionally a time down to the second. It then either hands the
 * chosen day back to the calling activity or opens HistorialActivity filtered by it.
 * CalendarioScreen owns every piece of state: the selected date, the displayed month and year, the
 * year-overlay flag, hour, minute, second and the time switch. It passes plain values down with
 * callbacks to CalendarGrid, YearPicker and TimePickerSection, and TimePickerSection forwards each
 * time field to its own WheelPicker, so the children never hold the selection themselves. The time
 * switch is read from and written to SessionManager, so it survives between visits, while select
 * mode ignores and hides it.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.app.Activity
import android.content.Intent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowDropUp
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixlalio.sihaymenugestiondepedidos.ui.theme.Roboto
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.launch

/**
 * Public top-level colours used by the composables below; SurfaceDark is private to this file and
 * only colours unselected year cells.
 */
val PrimaryGreen = Color(0xFF0FBD55)
val BackgroundDark = Color(0xFF102217)

private val SurfaceDark = Color(0xFF182C20)
val BorderColor = Color(0xFF1E3A29)

@Composable
fun CalendarioScreen() {
    val context = LocalContext.current
    // The safe cast yields null when the screen is hosted by any other context. The intent is then
    // null and select mode is off, and closing, setResult and finish all become no-ops.
    val activityContext = context as? CalendarioActivity // Para acceder a la función de cierre si es necesario
    
    val intent = activityContext?.intent
    // Read from the launching intent; a missing extra gives false, which is normal mode, where the
    // bottom button opens the history.
    val isSelectDateMode = intent?.getBooleanExtra("SELECT_DATE_MODE", false) ?: false
    
    // remember keeps one SessionManager instance across recompositions instead of building a new
    // one on each pass.
    val sessionManager = remember { SessionManager(context) }

    // Configurar fecha inicial
    val initialCalendar = Calendar.getInstance()
    // Restricción visual: Si la fecha actual es anterior a 2026, mostrar 2026 por defecto
    val calendarLimit = Calendar.getInstance().apply { set(2026, 0, 1, 0, 0, 0); set(Calendar.MILLISECOND, 0) }
    // The limit is 1 January 2026 at 00:00:00.000 local time (month 0 is January). Before that
    // date the start jumps to the limit, so the time fields start at zero. Opened on 15 March
    // 2025, the screen shows January 2026 with day 1 selected and 00:00:00. This block runs on
    // every recomposition, but its result only matters to the remember initialisers, which read it
    // once.
    if (initialCalendar.before(calendarLimit)) {
        initialCalendar.time = calendarLimit.time
    }

    // Cloned so the state does not share an instance with initialCalendar. Selection changes must
    // assign a new Calendar, because mutating this one in place would not be seen by
    // mutableStateOf and would not recompose.
    var selectedDate by remember { mutableStateOf(initialCalendar.clone() as Calendar) }
    // Zero-based like Calendar.MONTH. Together with the year, this is the month the grid shows,
    // which can differ from the selected date's month.
    var currentDisplayedMonth by remember { mutableIntStateOf(initialCalendar.get(Calendar.MONTH)) }
    var currentDisplayedYear by remember { mutableIntStateOf(initialCalendar.get(Calendar.YEAR)) }
    var showYearSelectorOverlay by remember { mutableStateOf(false) }

    // Estados para las horas (Plegable/Picker)
    var selectedHour by remember { mutableIntStateOf(initialCalendar.get(Calendar.HOUR_OF_DAY)) }
    var selectedMinute by remember { mutableIntStateOf(initialCalendar.get(Calendar.MINUTE)) }
    var selectedSecond by remember { mutableIntStateOf(initialCalendar.get(Calendar.SECOND)) }
    
    // Si estamos en modo selección, la hora se toma como irrelevante y se desactiva
    var showHourPicker by remember { mutableStateOf(if (isSelectDateMode) false else sessionManager.getTimePickerState()) }

    // Título del Mes (Capitalizado)
    val monthFormat = SimpleDateFormat("MMMM yyyy", Locale("es", "ES"))
    // Rebuilt on every recomposition from the displayed month and year. Pinning the day to 1 keeps
    // the title and the arrow arithmetic on the displayed month, even when today is the 31st and
    // the target month is shorter. The arrow handlers mutate this instance and copy its fields
    // back into state, which triggers the next rebuild.
    val displayCal = Calendar.getInstance()
    displayCal.set(Calendar.YEAR, currentDisplayedYear)
    displayCal.set(Calendar.MONTH, currentDisplayedMonth)
    displayCal.set(Calendar.DAY_OF_MONTH, 1)
    val monthTitleRaw = monthFormat.format(displayCal.time)
    // Spanish month names come out lowercase, so "marzo 2026" becomes "Marzo 2026".
    val monthTitle = monthTitleRaw.replaceFirstChar { it.uppercase() }

    // Texto para el botón de confirmación (Sincronizado al segundo)
    val shortDateFormat = SimpleDateFormat("dd/MM/yy", Locale("es", "ES"))
    // Cloned so setting the wheel values never touches selectedDate. Only day, month and two-digit
    // year are formatted, so 5 March 2026 gives "05/03/26" and the time fields do not appear in
    // the label.
    val tempCalText = selectedDate.clone() as Calendar
    tempCalText.set(Calendar.HOUR_OF_DAY, selectedHour)
    tempCalText.set(Calendar.MINUTE, selectedMinute)
    tempCalText.set(Calendar.SECOND, selectedSecond)
    val selectedShortDateStr = shortDateFormat.format(tempCalText.time)
    
    val bottomButtonText = if (isSelectDateMode) "Seleccionar Fecha" else "Ver viajes: $selectedShortDateStr"

    Scaffold(
        containerColor = BackgroundDark,
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Same 48dp as the close button, so SpaceBetween leaves the title centred.
                Box(modifier = Modifier.size(48.dp)) // Espaciador izquierdo
                Text(
                    text = "Calendario",
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = Roboto
                )
                IconButton(
                    onClick = { activityContext?.goBackOrFinish() },
                    modifier = Modifier
                        .size(48.dp)
                        .background(Color.White.copy(alpha = 0.05f), CircleShape)
                ) {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = "Cerrar",
                        tint = Color.White
                    )
                }
            }
        },
        bottomBar = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(BackgroundDark)
                    .border(1.dp, BorderColor)
                    .padding(24.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Button(
                    onClick = {
                        if (isSelectDateMode) {
                            // Only selectedDate's millis are returned. Its time of day comes from
                            // when the day was tapped, or from the initial calendar, never from
                            // the wheels, which are hidden in this mode.
                            val returnIntent = Intent().apply {
                                putExtra("SELECTED_DATE_MILLIS", selectedDate.timeInMillis)
                            }
                            activityContext?.setResult(Activity.RESULT_OK, returnIntent)
                            activityContext?.finish()
                        } else {
                            // The month is shifted from Calendar's zero-based value to 1..12, so
                            // March (2) is sent as 3.
                            val intentHistorial = Intent(context, HistorialActivity::class.java).apply {
                                putExtra("FILTER_YEAR", selectedDate.get(Calendar.YEAR))
                                putExtra("FILTER_MONTH", selectedDate.get(Calendar.MONTH) + 1)
                                putExtra("FILTER_DAY", selectedDate.get(Calendar.DAY_OF_MONTH))
                                
                                // Time extras are attached only while the switch is on, so with it
                                // off the history filter receives just the day.
                                if (showHourPicker) {
                                    putExtra("FILTER_HOUR", selectedHour)
                                    putExtra("FILTER_MINUTE", selectedMinute)
                                    putExtra("FILTER_SECOND", selectedSecond)
                                }
                            }
                            context.startActivity(intentHistorial)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = PrimaryGreen),
                    elevation = ButtonDefaults.buttonElevation(defaultElevation = 8.dp, pressedElevation = 2.dp)
                ) {
                    Text(
                        text = bottomButtonText,
                        color = BackgroundDark,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = Roboto,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
        }
    ) { innerPadding ->
        val isMonthLocked = currentDisplayedYear == 2026 && currentDisplayedMonth == 0 // Enero 2026

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
        ) {
            // CABECERA DEL MES CON NAVEGACIÓN
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // While the year overlay is open, the arrows are swapped for 48dp spacers. This
                // keeps the title centred and prevents month changes underneath the overlay.
                if (!showYearSelectorOverlay) {
                    // Calendar.add handles the year rollover: one month back from January 2027
                    // gives December 2026, and both month and year are copied into state. The
                    // button is disabled on the locked month.
                    IconButton(
                        onClick = {
                            displayCal.add(Calendar.MONTH, -1)
                            currentDisplayedMonth = displayCal.get(Calendar.MONTH)
                            currentDisplayedYear = displayCal.get(Calendar.YEAR)
                        },
                        enabled = !isMonthLocked
                    ) {
                        Icon(
                            imageVector = Icons.Filled.ChevronLeft,
                            contentDescription = "Anterior",
                            tint = if (isMonthLocked) Color.White.copy(alpha = 0.3f) else Color.White
                        )
                    }
                } else {
                    Box(modifier = Modifier.size(48.dp)) // Espaciador para simetría cuando está el selector
                }

                // Tapping the title toggles between the day grid and the year grid.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable { showYearSelectorOverlay = !showYearSelectorOverlay }
                        .padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = if (showYearSelectorOverlay) "Seleccionar Año" else monthTitle,
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = Roboto
                    )
                    Icon(
                        imageVector = if (showYearSelectorOverlay) Icons.Filled.ArrowDropUp else Icons.Filled.ArrowDropDown,
                        contentDescription = "Cambiar año",
                        modifier = Modifier.padding(start = 4.dp),
                        tint = PrimaryGreen
                    )
                }

                if (!showYearSelectorOverlay) {
                    IconButton(
                        onClick = {
                            displayCal.add(Calendar.MONTH, 1)
                            currentDisplayedMonth = displayCal.get(Calendar.MONTH)
                            currentDisplayedYear = displayCal.get(Calendar.YEAR)
                        }
                    ) {
                        Icon(
                            imageVector = Icons.Filled.ChevronRight,
                            contentDescription = "Siguiente",
                            tint = Color.White
                        )
                    }
                } else {
                    Box(modifier = Modifier.size(48.dp)) // Espaciador para simetría cuando está el selector
                }
            }

            if (showYearSelectorOverlay) {
                // Choosing a year keeps the displayed month and closes the overlay, so picking
                // 2028 from March 2030 shows March 2028. The selected date itself is not changed.
                YearPicker(
                    currentYear = currentDisplayedYear,
                    onYearSelected = { 
                        currentDisplayedYear = it
                        showYearSelectorOverlay = false
                     }
                )
            } else {
                // The grid only reports taps, and each new Calendar replaces selectedDate. A day
                // is highlighted only when the selected date falls in the displayed month.
                CalendarGrid(
                    displayedYear = currentDisplayedYear,
                    displayedMonth = currentDisplayedMonth,
                    selectedDate = selectedDate,
                    onDateSelected = { selectedDate = it }
                )
            }

            Spacer(modifier = Modifier.height(16.dp))
            Divider(modifier = Modifier.padding(horizontal = 24.dp), thickness = 1.dp, color = BorderColor)
            Spacer(modifier = Modifier.height(16.dp))

            // Configuración Avanzada de Hora
            Spacer(modifier = Modifier.height(16.dp))
            
            // Bloque de Configuración Avanzada (Solo en modo normal)
            if (!isSelectDateMode) {
                // CABECERA "FIJAR HORA" + SWITCH
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp, vertical = 0.dp)
                        .padding(bottom = 16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "Fijar hora",
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = Roboto
                    )
                    
                    // Each toggle is saved at once, so the next visit restores it.
                    Switch(
                        checked = showHourPicker,
                        onCheckedChange = { 
                            showHourPicker = it 
                            sessionManager.saveTimePickerState(it)
                        },
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = PrimaryGreen,
                            checkedTrackColor = PrimaryGreen.copy(alpha = 0.3f),
                            uncheckedThumbColor = Color.Gray,
                            uncheckedTrackColor = Color.DarkGray
                        )
                    )
                }
                
                // CONTENIDO: PICKER (Siempre visible, bloqueado si no está activo)
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .alpha(if (showHourPicker) 1f else 0.3f)
                ) {
                    // The wheels stay in the layout, only dimmed to 0.3 alpha while the switch is
                    // off. They keep their values, so switching back on shows the same time.
                    TimePickerSection(
                        hour = selectedHour,
                        minute = selectedMinute,
                        second = selectedSecond,
                        onHourChange = { selectedHour = it },
                        onMinuteChange = { selectedMinute = it },
                        onSecondChange = { selectedSecond = it }
                    )
                    
                    // While the switch is off, a layer the size of the picker sits on top and
                    // consumes every pointer change in an endless loop, so the wheels cannot be
                    // scrolled or tapped. The loop ends when the layer leaves composition as the
                    // switch turns on.
                    if (!showHourPicker) {
                        // Overlay transparente para evitar clicks cuando está deshabilitado
                        Box(
                            modifier = Modifier
                                .matchParentSize()
                                .pointerInput(Unit) {
                                    awaitPointerEventScope {
                                        while (true) {
                                            awaitPointerEvent().changes.forEach { it.consume() }
                                        }
                                    }
                                }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one month as a Sunday-first grid: a row of weekday letters, blank cells up to the weekday
 * of the 1st, then one tappable cell per day with an animated selection circle.
 */
@Composable
fun CalendarGrid(
    displayedYear: Int,
    displayedMonth: Int,
    selectedDate: Calendar,
    onDateSelected: (Calendar) -> Unit
) {
    // The letters start on Sunday to match the blank-cell offset below.
    val daysOfWeek = listOf("D", "L", "M", "M", "J", "V", "S")
    val calendar = Calendar.getInstance()
    calendar.set(Calendar.YEAR, displayedYear)
    calendar.set(Calendar.MONTH, displayedMonth)
    calendar.set(Calendar.DAY_OF_MONTH, 1)
    // Huecos vacíos antes del día 1 (semana empezando en domingo)
    val firstDayOffset = calendar.get(Calendar.DAY_OF_WEEK) - 1
    // getActualMaximum gives the month's real length, e.g. 29 for February 2028 and 28 for
    // February 2027.
    val daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)

    Column(modifier = Modifier.padding(horizontal = 16.dp)) {
        Row(modifier = Modifier.fillMaxWidth()) {
            for (day in daysOfWeek) {
                Text(
                    text = day,
                    modifier = Modifier
                        .weight(1f)
                        .padding(vertical = 8.dp),
                    color = Color.White.copy(alpha = 0.5f),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = Roboto,
                    textAlign = TextAlign.Center
                )
            }
        }

        // Scrolling is off and the height is capped because this grid sits inside the screen's
        // vertically scrolling Column, where a lazy grid needs a bounded height.
        LazyVerticalGrid(
            columns = GridCells.Fixed(7),
            modifier = Modifier
                .fillMaxWidth()
                // Sized to its week rows (up to six): square cells of a seventh of the width and
                // the spacing always fit below this bound.
                .heightIn(max = LocalConfiguration.current.screenWidthDp.dp + 40.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            userScrollEnabled = false
        ) {
            // Blank square cells the same size as day cells, so day 1 lands in its weekday column.
            items(firstDayOffset) {
                Box(modifier = Modifier.aspectRatio(1f))
            }
            items(daysInMonth) { index ->
                val day = index + 1
                // Compares year, month and day only; the selected date's time of day plays no
                // part.
                val isSelected = selectedDate.get(Calendar.YEAR) == displayedYear &&
                    selectedDate.get(Calendar.MONTH) == displayedMonth &&
                    selectedDate.get(Calendar.DAY_OF_MONTH) == day

                // Grows from 0 to 1 when selected, and a damping ratio of 0.5 makes it overshoot
                // and bounce before settling.
                val selectionScale by animateFloatAsState(
                    targetValue = if (isSelected) 1f else 0f,
                    animationSpec = spring(dampingRatio = 0.5f, stiffness = 200f)
                )
                val textColor by animateColorAsState(
                    targetValue = if (isSelected) BackgroundDark else Color.White
                )

                Box(
                    modifier = Modifier
                        .aspectRatio(1f)
                        .clip(CircleShape)
                        .clickable {
                            // getInstance carries the current time of day, and set(year, month,
                            // day) only replaces the date, so that time travels with the
                            // selection.
                            val newDate = Calendar.getInstance()
                            newDate.set(displayedYear, displayedMonth, day)
                            onDateSelected(newDate)
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // After deselection the circle is kept while the shrinking scale is above 0.1,
                    // so it visibly shrinks away before being removed.
                    if (isSelected || selectionScale > 0.1f) {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .scale(selectionScale)
                                .background(PrimaryGreen, CircleShape)
                        )
                    }
                    Text(
                        text = day.toString(),
                        color = textColor,
                        fontSize = 14.sp,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                        fontFamily = Roboto
                    )
                }
            }
        }
    }
}

/**
 * Stateless row of three wheels for hours 0..23, minutes 0..59 and seconds 0..59. Values come from
 * the caller and each change goes straight back through its callback, so the caller's state is the
 * only source.
 */
@Composable
fun TimePickerSection(
    hour: Int,
    minute: Int,
    second: Int,
    onHourChange: (Int) -> Unit,
    onMinuteChange: (Int) -> Unit,
    onSecondChange: (Int) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = "HORAS",
                modifier = Modifier.weight(1f),
                color = PrimaryGreen,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Text(
                text = "MIN",
                modifier = Modifier.weight(1f),
                color = PrimaryGreen,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Text(
                text = "SEG",
                modifier = Modifier.weight(1f),
                color = PrimaryGreen,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(150.dp),
            contentAlignment = Alignment.Center
        ) {
            Row(
                modifier = Modifier.fillMaxSize(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                WheelPicker(
                    value = hour,
                    range = 0..23,
                    onValueChange = onHourChange,
                    modifier = Modifier.weight(1f)
                )
                Text(
                    text = ":",
                    modifier = Modifier.padding(bottom = 4.dp),
                    color = Color.White.copy(alpha = 0.2f),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
                WheelPicker(
                    value = minute,
                    range = 0..59,
                    onValueChange = onMinuteChange,
                    modifier = Modifier.weight(1f)
                )
                Text(
                    text = ":",
                    modifier = Modifier.padding(bottom = 4.dp),
                    color = Color.White.copy(alpha = 0.2f),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
                WheelPicker(
                    value = second,
                    range = 0..59,
                    onValueChange = onSecondChange,
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

/**
 * Endless vertical wheel of 50dp rows in a 150dp window, where three rows show and the middle one
 * is the value. It reports the value under the viewport centre while scrolling and snaps that row
 * to the middle when scrolling stops.
 */
@Composable
fun WheelPicker(
    value: Int,
    range: IntRange,
    onValueChange: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // The number of distinct values, e.g. 24 for 0..23 and 60 for 0..59.
    val count = range.count()
    // Lista "infinita": se empieza a mitad, alineado al rango para que el valor quede en el centro
    val baseIndex = Int.MAX_VALUE / 2 - (Int.MAX_VALUE / 2) % maxOf(count, 1)
    // The first visible row is one before the value's row, which puts the value in the middle of
    // the three; for hour 9, rows baseIndex+8, +9 and +10 show 08, 09 and 10. This index is only
    // read when the state is first created, so later value changes from the caller do not scroll
    // the list.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = baseIndex + value - range.first - 1)
    val coroutineScope = rememberCoroutineScope()

    // Elemento más cercano al centro del viewport
    val centerItemIndex by remember {
        // derivedStateOf recomputes when layoutInfo changes but only notifies readers when the
        // nearest index itself changes. With no content padding the viewport starts at 0, so half
        // its end offset is its middle, and the visible row whose midpoint is nearest wins. The
        // result is null when nothing is laid out.
        derivedStateOf {
            val layoutInfo = listState.layoutInfo
            val viewportCenter = layoutInfo.viewportEndOffset / 2
            layoutInfo.visibleItemsInfo
                .minByOrNull { abs(it.offset + it.size / 2 - viewportCenter) }
                ?.index
        }
    }

    LaunchedEffect(centerItemIndex) {
        // Keyed on the centred index, so it runs each time a new row crosses the middle during a
        // fling, not only at rest. The value is recovered by modulo: for minutes, index
        // baseIndex+75 gives 75 % 60 = 15. The comparison skips callbacks that would repeat the
        // current value.
        centerItemIndex?.let { index ->
            val newValue = index % count + range.first
            if (newValue != value) {
                onValueChange(newValue)
            }
        }
    }

    // Al terminar el desplazamiento, encaja el elemento central
    LaunchedEffect(listState.isScrollInProgress) {
        // Keyed on the scrolling flag, so it runs at every start and stop of a scroll. On stop it
        // scrolls so that the row before the centred one is first, which puts the centred row in
        // the middle. The snap is itself a scroll, so the effect runs once more when it ends and
        // finds the row already aligned.
        if (!listState.isScrollInProgress) {
            centerItemIndex?.let { index ->
                coroutineScope.launch {
                    listState.animateScrollToItem(index - 1)
                }
            }
        }
    }

    // The index - 1 offsets above assume that exactly three rows of this height fill the 150dp
    // list.
    val itemHeight = 50.dp

    LazyColumn(
        modifier = modifier.height(150.dp),
        state = listState,
        contentPadding = PaddingValues(vertical = 0.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Int.MAX_VALUE items make the wheel look endless both ways, and starting near the middle
        // leaves about a billion rows on either side.
        items(Int.MAX_VALUE) { index ->
            val itemValue = index % count + range.first
            // Only the row at the viewport centre is drawn at full opacity, larger and bold.
            val isSelected = index == centerItemIndex
            val itemAlpha = if (isSelected) 1f else 0.3f
            val itemScale = if (isSelected) 1.5f else 1f

            Box(
                modifier = Modifier
                    .height(itemHeight)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = itemValue.toString().padStart(2, '0'),
                    modifier = Modifier.scale(itemScale),
                    color = Color.White.copy(alpha = itemAlpha),
                    fontSize = if (isSelected) 28.sp else 20.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
    }
}

/**
 * Grid of years 2026 to 2120, four per row, with the displayed year highlighted. A tap reports the
 * year, and closing the overlay is left to the caller.
 */
@Composable
fun YearPicker(currentYear: Int, onYearSelected: (Int) -> Unit) {
    val years = (2026..2120).toList()
    // indexOf returns -1 for a year outside the list, which is raised to 0 so the grid opens at
    // 2026. Otherwise the grid opens scrolled to the row holding the current year.
    val initialIndex = maxOf(years.indexOf(currentYear), 0)
    val gridState = rememberLazyGridState(initialFirstVisibleItemIndex = initialIndex)

    LazyVerticalGrid(
        columns = GridCells.Fixed(4),
        modifier = Modifier
            .fillMaxWidth()
            .height(300.dp)
            .padding(horizontal = 16.dp),
        state = gridState,
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        items(years) { year ->
            val isSelected = year == currentYear
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(if (isSelected) PrimaryGreen else SurfaceDark)
                    .clickable { onYearSelected(year) }
                    .padding(vertical = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = year.toString(),
                    color = if (isSelected) BackgroundDark else Color.White,
                    fontSize = 16.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                    fontFamily = Roboto
                )
            }
        }
    }
}
