/*
 * Draws one year cell of a lazy grid and reports taps on it. The year is read from items at the
 * given index and compared with currentYear. A selected cell gets a PrimaryGreen fill, dark text
 * and a transparent border. Any other cell stays transparent, with a BorderColor outline and white
 * text. A tap passes the cell's own year to onYearSelected.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixlalio.sihaymenugestiondepedidos.ui.theme.Roboto

@Composable
private fun LazyGridItemScope.YearPickerItemContent(
	index: Int,
	items: List<Int>,
	currentYear: Int,
	onYearSelected: (Int) -> Unit
) {
	// index must lie within items, or the lookup throws.
	val year = items[index]
	val isSelected = year == currentYear
	// Clip, background and click area cover the whole rounded box. The border comes after the
	// vertical padding, so it outlines the inner area rather than the clipped edge.
	Box(
		modifier = Modifier
			.clip(RoundedCornerShape(12.dp))
			.background(if (isSelected) PrimaryGreen else Color.Transparent)
			.clickable { onYearSelected(year) }
			.padding(vertical = 12.dp)
			.border(
				1.dp,
				if (isSelected) Color.Transparent else BorderColor,
				RoundedCornerShape(12.dp)
			),
		contentAlignment = Alignment.Center
	) {
		Text(
			text = year.toString(),
			color = if (isSelected) BackgroundDark else Color.White,
			fontSize = 16.sp,
			fontWeight = FontWeight.Bold,
			fontFamily = Roboto
		)
	}
}
