/*
 * Holds sign-up UI content as lambdas created once, when the object is first used, so every caller
 * gets the same instance rather than a new lambda each time. Most of them take a RowScope receiver
 * and so fit a row-shaped content slot, such as a button's. The four photo-button entries share
 * one pattern: a PrimaryGreen icon, an 8 dp gap, then a white label. The preview entry renders
 * SignUpScreen with two empty callbacks.
 */
package com.ixlalio.sihaymenugestiondepedidos

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared, state-free composable lambdas used by the sign-up screen.
internal object ComposableSingletonsSignUpScreen {
  // Masked password placeholder.
  internal val passwordPlaceholder: @Composable () -> Unit = {
    Text(text = "••••••••", color = Color.Gray)
  }

  // Leading lock icon for the password field.
  internal val lockIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Lock, contentDescription = null,
        tint = Color.Gray)
  }

  /**
   * Needs a RowScope receiver, so it can only be passed where row content is expected; the Spacer
   * puts 8 dp between icon and label horizontally.
   */
  internal val facePhotoButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Person, contentDescription = null,
        tint = AppColors.PrimaryGreen)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Foto de Rostro", color = Color.White)
  }

  /**
   * Same layout as the face button but with the AccountBox icon.
   */
  internal val dniPhotoButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.AccountBox, contentDescription = null,
        tint = AppColors.PrimaryGreen)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Foto de DNI", color = Color.White)
  }

  /**
   * Identical to the DNI entry except for the label, including the same AccountBox icon.
   */
  internal val soatPhotoButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.AccountBox, contentDescription = null,
        tint = AppColors.PrimaryGreen)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Foto del SOAT", color = Color.White)
  }

  /**
   * Also reuses AccountBox, so the three document buttons are told apart only by their labels.
   */
  internal val criminalRecordButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.AccountBox, contentDescription = null,
        tint = AppColors.PrimaryGreen)
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Antecedentes Penales", color = Color.White)
  }

  /**
   * Has no icon, unlike the photo buttons; its text uses the DarkBackground color at 18 sp bold.
   */
  internal val registerButtonText: @Composable RowScope.() -> Unit = {
    Text(text = "Regístrate", color = AppColors.DarkBackground, fontSize =
        18.sp, fontWeight = FontWeight.Bold)
  }

  // Preview content: the screen with no-op callbacks.
  internal val signUpScreenPreview: @Composable () -> Unit = {
    SignUpScreen({}, {})
  }
}
