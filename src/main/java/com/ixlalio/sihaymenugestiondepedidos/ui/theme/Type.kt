/*
 * Declares the Roboto family from the one bundled roboto font resource.
 */
package com.ixlalio.sihaymenugestiondepedidos.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.ixlalio.sihaymenugestiondepedidos.R

val Roboto = FontFamily(Font(R.font.roboto))
