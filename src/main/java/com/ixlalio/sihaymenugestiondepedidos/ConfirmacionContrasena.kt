/*
 * Shows a full-screen success message after a password change, with a centered checkmark badge, a
 * title and a note, plus a bottom button that runs onGoToMain when tapped. The screen holds no
 * state, and where the button leads is left entirely to the caller's lambda. Two blurred
 * radial-gradient boxes tint opposite corners of the dark background. A private modifier draws a
 * soft green glow behind the button.
 */
package com.ixlalio.sihaymenugestiondepedidos

import android.graphics.Paint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixlalio.sihaymenugestiondepedidos.ui.theme.Roboto


@Composable
fun ConfirmacionContrasenaScreen(
    onGoToMain: () -> Unit
) {
    // Box children draw in declaration order, so the corner glows sit beneath the centered column
    // and the button box is drawn last, on top.
    Box(modifier = Modifier.fillMaxSize().background(BackgroundDark)) {
        // The -50dp offset pushes part of the 300dp glow past the top-left edge, the 0.05 alpha
        // keeps it faint and the 120dp blur removes any hard rim.
        Box(modifier = Modifier.align(Alignment.TopStart).offset(x = (-50).dp, y = (-50).dp).size(300.dp).blur(120.dp).background(Brush.radialGradient(listOf(PrimaryGreen.copy(0.05f), Color.Transparent))))
        // Mirrors the previous glow, shifted +50dp toward the bottom-right corner.
        Box(modifier = Modifier.align(Alignment.BottomEnd).offset(x = 50.dp, y = 50.dp).size(300.dp).blur(120.dp).background(Brush.radialGradient(listOf(PrimaryGreen.copy(0.05f), Color.Transparent))))

        // The button is not part of this column, so it stays anchored to the bottom while this
        // content is centered vertically in the whole screen.
        Column(modifier = Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            // The 128dp tinted circle around the 96dp solid disc leaves a (128 - 96) / 2 = 16dp
            // halo ring.
            Box(modifier = Modifier.size(128.dp).background(PrimaryGreen.copy(0.1f), CircleShape), contentAlignment = Alignment.Center) {
                Surface(modifier = Modifier.size(96.dp), shape = CircleShape, color = PrimaryGreen) { Text("✓", modifier = Modifier.wrapContentSize(), fontSize = 48.sp, fontFamily = Roboto, fontWeight = FontWeight.Bold, color = BackgroundDark, textAlign = TextAlign.Center) }
            }
            Spacer(Modifier.height(32.dp))
            Text("¡Éxito!", fontSize = 32.sp, fontFamily = Roboto, fontWeight = FontWeight.Bold, color = Color.White, textAlign = TextAlign.Center)
            Spacer(Modifier.height(12.dp))
            Text("Su contraseña ha sido cambiada exitosamente.", fontSize = 18.sp, fontFamily = Roboto, fontWeight = FontWeight.Normal, color = Color.White.copy(0.8f), textAlign = TextAlign.Center, modifier = Modifier.padding(horizontal = 32.dp))
        }

        // The two paddings add up, giving 24dp on the sides and 24 + 16 = 40dp above the bottom
        // edge.
        Box(modifier = Modifier.align(Alignment.BottomCenter).padding(24.dp).padding(bottom = 16.dp)) {
            Button(
                onClick = onGoToMain, modifier = Modifier.fillMaxWidth().height(56.dp).shadowCustom(PrimaryGreen.copy(0.2f), 20.dp, 4.dp), shape = CircleShape, colors = ButtonDefaults.buttonColors(containerColor = PrimaryGreen, contentColor = BackgroundDark)
            ) { Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) { Text("Ir a la App Principal", fontSize = 16.sp, fontFamily = Roboto, fontWeight = FontWeight.SemiBold); Text("→", fontSize = 20.sp, fontFamily = Roboto, fontWeight = FontWeight.Normal) } }
        }
    }
}

// Draws a colored shadow behind the content using a transparent paint with a shadow layer.
private fun Modifier.shadowCustom(color: Color, blurRadius: Dp = 0.dp, offSetY: Dp = 0.dp, offSetX: Dp = 0.dp) = this.drawBehind {
    // Because the fill is transparent, only the shadow layer is visible. A new Paint is built on
    // every draw pass.
    val paint = Paint().apply { this.color = Color.Transparent.toArgb(); this.setShadowLayer(blurRadius.toPx(), offSetX.toPx(), offSetY.toPx(), color.toArgb()) }
    // The rectangle spans the element's full layout bounds, so the shadow follows those bounds
    // rather than the button's clipped shape.
    drawContext.canvas.nativeCanvas.apply { drawRect(0f, 0f, size.width, size.height, paint) }
}
