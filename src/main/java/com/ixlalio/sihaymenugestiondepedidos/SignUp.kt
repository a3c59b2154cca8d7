/*
 * Builds the driver sign-up screen in Jetpack Compose and sends the registration to a server.
 * SignUpScreen lays out a header, the form and a tappable link to the login screen. SignUpForm
 * keeps every text field, the four camera bitmaps and a loading flag in remembered state. Each
 * photo button first asks for camera permission and only then opens its own TakePicturePreview
 * launcher. On submit, the form checks that every field and photo is present, sets the loading
 * flag and hands snapshots of the values to uploadPhotosAndRegister in a coroutine. bitmapToFile
 * writes a bitmap as a JPEG cache file, and registerUser POSTs the fields as JSON on the IO
 * dispatcher and returns a success flag, a message and the user fields.
 */
package com.ixlalio.sihaymenugestiondepedidos

import com.ixlalio.sihaymenugestiondepedidos.network.backendUrl
import android.Manifest
import android.graphics.Bitmap
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/**
 * Stateless wrapper: all form state lives in SignUpForm. onRegisterSuccess is passed straight
 * through as the form's onSignUpSuccess, and onSwitchToLogin runs only when the footer text is
 * tapped.
 */
@Composable
fun SignUpScreen(
    onSwitchToLogin: () -> Unit,
    onRegisterSuccess: () -> Unit,
) {
    // statusBarsPadding and imePadding come before verticalScroll, so the keyboard shrinks the
    // scrolling viewport rather than covering it, and lower fields stay reachable while the
    // keyboard is open.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.DarkBackground)
            .padding(horizontal = 24.dp)
            .statusBarsPadding()
            .imePadding()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // --- ENCABEZADO ---
        Spacer(modifier = Modifier.height(30.dp))

        Text(
            text = "Registro de Conductor",
            color = Color.White,
            fontSize = 30.sp,
            fontWeight = FontWeight.Bold
        )

        Text(
            text = "Completa tus datos para empezar a conducir.",
            color = AppColors.MutedText,
            fontSize = 16.sp,
            modifier = Modifier.padding(top = 8.dp, bottom = 32.dp)
        )

        // --- FORMULARIO ---
        SignUpForm(onSignUpSuccess = onRegisterSuccess)

        // The two spacers add up to a 56dp gap between the form and the login link.
        Spacer(modifier = Modifier.height(32.dp))
        Spacer(modifier = Modifier.height(24.dp))

        // Enlace para ir a LogInScreen
        val loginText = buildAnnotatedString {
            append("¿Ya tienes una cuenta? ")
            // Only the "Iniciar Sesión" span is drawn green and bold; the rest of the sentence
            // takes the Text's muted color.
            withStyle(style = SpanStyle(color = AppColors.PrimaryGreen, fontWeight = FontWeight.Bold)) {
                append("Iniciar Sesión")
            }
        }
        // The clickable modifier covers the whole full-width line, so tapping anywhere on the
        // sentence switches to login, not just the styled words.
        Text(
            text = loginText,
            color = AppColors.MutedText,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 32.dp)
                .clickable { onSwitchToLogin() }
        )
    }
}

/**
 * Owns all sign-up state through remember, so values live as long as this composable stays in the
 * composition; remember alone does not keep them across activity recreation.
 */
@Composable
fun SignUpForm(
    onSignUpSuccess: () -> Unit
) {
    // Used for the toasts and passed to uploadPhotosAndRegister.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // States for form fields
    var fullName by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var dni by remember { mutableStateOf("") }
    var brevete by remember { mutableStateOf("") }
    var matricula by remember { mutableStateOf("") }
    var asociacion by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var showPassword by remember { mutableStateOf(false) }
    // The MutableState object itself is kept so it can be handed to uploadPhotosAndRegister, which
    // clears it when finished; loading below delegates to the same state, so the spinner and
    // button react to that change.
    val isLoading = remember { mutableStateOf(false) }
    var loading by isLoading

    // Photos stored as android.graphics.Bitmap
    var fotoPerfil by remember { mutableStateOf<Bitmap?>(null) }
    var fotoDni by remember { mutableStateOf<Bitmap?>(null) }
    var fotoSoat by remember { mutableStateOf<Bitmap?>(null) }
    var antecedentes by remember { mutableStateOf<Bitmap?>(null) }

    // Per-photo launchers for camera
    var pendingCameraAction by remember { mutableStateOf<(() -> Unit)?>(null) }
    // TakePicturePreview returns a small in-memory Bitmap. A cancelled capture returns null, so
    // the null check keeps any earlier photo instead of erasing it. Each launcher writes only to
    // its own bitmap.
    val launcherFotoPerfil = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bmp -> if (bmp != null) fotoPerfil = bmp }
    val launcherFotoDni = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bmp -> if (bmp != null) fotoDni = bmp }
    val launcherFotoSoat = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bmp -> if (bmp != null) fotoSoat = bmp }
    val launcherAntecedentes = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bmp -> if (bmp != null) antecedentes = bmp }

    // Permission launcher for camera
    val requestCameraPermission = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // pendingCameraAction was stored just before the request, so a grant runs the launcher
            // for the button that was pressed. The action stays stored after it runs.
            pendingCameraAction?.invoke()
        } else {
            // On denial no camera opens. The stored action is only run by a later grant, and every
            // later request first stores a new action.
            Toast.makeText(context, "Permiso de cámara denegado", Toast.LENGTH_SHORT).show()
        }
    }

    // Requests the permission on every tap. When it is already held, the system reports it as
    // granted without showing a dialog, so the callback still runs the action.
    fun checkAndRequestCameraPermission(action: () -> Unit) {
        pendingCameraAction = action
        requestCameraPermission.launch(Manifest.permission.CAMERA)
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Inputs
        InputField("Nombre Completo", fullName, { fullName = it }, "John Doe", Icons.Default.Person)
        InputField("Correo", email, { new ->
            val onlyValid = if (!new.contains("@")) true else {
                val domain = new.substringAfter("@")
                domain.isEmpty() || listOf("gmail.com", "hotmail.com", "yahoo.com", "outlook.com").any { it.startsWith(domain) }
            }
            if (onlyValid) email = new
        }, "name@example.com", Icons.Default.Email)
        // Digits only, up to 9. The empty string passes all{}, so clearing the field is always
        // allowed.
        InputField("Teléfono", phone, { new -> if (new.all { it.isDigit() } && new.length <= 9) phone = new }, "987654321", Icons.Default.Phone)
        // Same digit filter as the phone field, capped at 8 digits; the brevete field below uses
        // the identical rule.
        InputField("DNI", dni, { new -> if (new.all { it.isDigit() } && new.length <= 8) dni = new }, "12345678", Icons.Default.AccountBox)
        InputField("Brevete", brevete, { new -> if (new.all { it.isDigit() } && new.length <= 8) brevete = new }, "12345678", Icons.Default.AccountBox)
        // Enforces the shape LL-DDDD as the user types. Input is uppercased and capped at 7
        // characters (2 letters, a dash and 4 digits). The field holds any valid prefix, so "A",
        // "AB", "AB-" and "AB-12" are all kept.
        InputField(
            label = "Matrícula de Moto",
            value = matricula,
            onValueChange = { new ->
                if (new.isEmpty()) matricula = new
                else if (new.length <= 7) {
                    val upper = new.uppercase()
                    when {
                        // Up to two characters must all be letters. isLetter accepts any Unicode
                        // letter, so "Ñ" passes.
                        upper.length <= 2 -> {
                            if (upper.all { it.isLetter() }) matricula = upper
                        }
                        // At exactly three characters the third must be '-'. For example, "ab1"
                        // becomes "AB1" and is rejected, while "ab-" is stored as "AB-".
                        upper.length == 3 -> {
                            val first2 = upper.substring(0,2)
                            val third = upper[2]
                            if (first2.all { it.isLetter() } && third == '-') matricula = upper
                        }
                        else -> {
                            // From four to seven characters the prefix must still be letters plus
                            // a dash, and everything after index 2 must be digits. "AB-12X" fails
                            // on the 'X'.
                            val first2 = upper.substring(0,2)
                            val third = upper[2]
                            val rest = upper.substring(3)
                            if (first2.all { it.isLetter() } && third=='-' && rest.all { it.isDigit() }) matricula = upper
                        }
                    }
                }
            },
            placeholder = "AB-1234",
            icon = Icons.Default.LocationOn
        )
        // No filter here; any text is accepted.
        InputField("Asociación / Padrón", value = asociacion, onValueChange = { asociacion = it }, placeholder = "Asoc. Los Andes - #123", icon = Icons.Default.AccountBox)

        // Password
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(text = "CONTRASEÑA", fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp, color = AppColors.MutedText, modifier = Modifier.padding(start = 4.dp))
            // Unfiltered, like the association field. showPassword only switches between masked
            // and plain display and does not change the stored value.
            TextField(
                value = password,
                onValueChange = { password = it },
                modifier = Modifier.fillMaxWidth().border(1.dp, AppColors.BorderColor, RoundedCornerShape(12.dp)),
                placeholder = { Text(text = "********", color = Color.Gray) },
                leadingIcon = { Icon(Icons.Default.Lock, contentDescription = null, tint = Color.Gray) },
                visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
                trailingIcon = {
                    TextButton(onClick = { showPassword = !showPassword }) {
                        Text(text = if (showPassword) "Ocultar" else "Mostrar", fontSize = 12.sp, fontWeight = FontWeight.Bold, color = Color.Gray)
                    }
                },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = TextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedContainerColor = AppColors.SurfaceDark,
                    unfocusedContainerColor = AppColors.SurfaceDark,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    cursorColor = AppColors.PrimaryGreen
                )
            )
        }

        // Photo buttons (each opens camera)
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(text = "FOTOS", fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp, color = AppColors.MutedText, modifier = Modifier.padding(start = 4.dp))

            // --- Foto Perfil ---
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The launch is wrapped in a lambda that goes to checkAndRequestCameraPermission,
                // so the camera opens only from the permission callback. launch takes null because
                // TakePicturePreview needs no input. The other three buttons follow the same
                // pattern with their own launcher.
                Button(onClick = { checkAndRequestCameraPermission { launcherFotoPerfil.launch(null) } }, shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = AppColors.SurfaceDark, contentColor = Color.White)) { Text("Foto de Perfil") }
                // The 50dp thumbnail appears only once a capture has filled this bitmap.
                fotoPerfil?.let { bmp ->
                    Image(bitmap = bmp.asImageBitmap(), contentDescription = "Profile Preview", modifier = Modifier.size(50.dp).border(1.dp, AppColors.PrimaryGreen, RoundedCornerShape(8.dp)))
                }
            }

            // --- Foto DNI ---
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { checkAndRequestCameraPermission { launcherFotoDni.launch(null) } }, shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = AppColors.SurfaceDark, contentColor = Color.White)) { Text("Foto DNI") }
                fotoDni?.let { bmp ->
                    Image(bitmap = bmp.asImageBitmap(), contentDescription = "DNI Preview", modifier = Modifier.size(50.dp).border(1.dp, AppColors.PrimaryGreen, RoundedCornerShape(8.dp)))
                }
            }

            // --- Foto SOAT ---
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { checkAndRequestCameraPermission { launcherFotoSoat.launch(null) } }, shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = AppColors.SurfaceDark, contentColor = Color.White)) { Text("Foto SOAT") }
                fotoSoat?.let { bmp ->
                    Image(bitmap = bmp.asImageBitmap(), contentDescription = "SOAT Preview", modifier = Modifier.size(50.dp).border(1.dp, AppColors.PrimaryGreen, RoundedCornerShape(8.dp)))
                }
            }

            // --- Antecedentes ---
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { checkAndRequestCameraPermission { launcherAntecedentes.launch(null) } }, shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = AppColors.SurfaceDark, contentColor = Color.White)) { Text("Antecedentes") }
                antecedentes?.let { bmp ->
                    Image(bitmap = bmp.asImageBitmap(), contentDescription = "Antecedentes Preview", modifier = Modifier.size(50.dp).border(1.dp, AppColors.PrimaryGreen, RoundedCornerShape(8.dp)))
                }
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        // While loading, the button is replaced by the spinner, so a second submit cannot start
        // until uploadPhotosAndRegister clears isLoading.
        if (loading) {
            CircularProgressIndicator(color = AppColors.PrimaryGreen, modifier = Modifier.align(Alignment.CenterHorizontally))
        } else {
            // Checks the text fields before the photos and stops at the first failure with its own
            // toast. isBlank rejects whitespace-only input. Each mutableStateOf passed to the
            // upload is a new holder with the current value, not the remembered field, so edits
            // made after tapping do not reach the upload. isLoading is the only state shared with
            // it.
            Button(
                onClick = {
                    if (fullName.isBlank() || email.isBlank() || phone.isBlank() || dni.isBlank() ||
                        brevete.isBlank() || matricula.isBlank() || asociacion.isBlank() || password.isBlank()
                    ) {
                        Toast.makeText(context, "Por favor completa todos los campos", Toast.LENGTH_SHORT).show()
                        return@Button
                    }

                    if (fotoPerfil == null || fotoDni == null || fotoSoat == null || antecedentes == null) {
                        Toast.makeText(context, "Por favor toma todas las fotos requeridas", Toast.LENGTH_SHORT).show()
                        return@Button
                    }

                    loading = true
                    scope.launch {
                        // Uploads the four photos, registers, opens the session and calls
                        // onSignUpSuccess; it clears isLoading and toasts the outcome itself.
                        uploadPhotosAndRegister(
                            context, onSignUpSuccess, mutableStateOf(fotoPerfil), mutableStateOf(fullName),
                            mutableStateOf(fotoDni), mutableStateOf(fotoSoat), mutableStateOf(antecedentes),
                            mutableStateOf(email), mutableStateOf(phone), mutableStateOf(dni), mutableStateOf(brevete),
                            mutableStateOf(matricula), mutableStateOf(password), mutableStateOf(asociacion), isLoading
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth().height(56.dp).shadow(
                    24.dp,
                    RoundedCornerShape(50),
                    ambientColor = AppColors.PrimaryGreen.copy(alpha = 0.25f),
                    spotColor = AppColors.PrimaryGreen.copy(alpha = 0.25f)
                ),
                colors = ButtonDefaults.buttonColors(containerColor = AppColors.PrimaryGreen),
                shape = RoundedCornerShape(50)
            ) {
                Text("REGISTRARME")
            }
        }
    }
}

// ----------------------------------------
// FUNCIONES AUXILIARES
// ----------------------------------------

@Throws(IOException::class)
fun bitmapToFile(context: android.content.Context, bitmap: Bitmap, fileName: String): File {
    // The file sits in the app cache dir under fileName. If the file already exists, createNewFile
    // returns false without error, and FileOutputStream truncates it, so reusing a name overwrites
    // the earlier image.
    val file = File(context.cacheDir, fileName)
    file.createNewFile()
    val bos = ByteArrayOutputStream()
    // The whole JPEG, at quality 80, is built in memory before anything is written to disk.
    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos)
    val fos = FileOutputStream(file)
    fos.write(bos.toByteArray())
    fos.flush()
    fos.close()
    return file
}

/**
 * Stateless text input: the caller owns the value and decides in onValueChange whether to store
 * each edit. This is what the form's filters rely on.
 */
@Composable
fun InputField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    icon: ImageVector
) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
        // uppercase() uses the root locale, so "Teléfono" shows as "TELÉFONO" whatever the device
        // language.
        Text(text = label.uppercase(), fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp, color = AppColors.MutedText, modifier = Modifier.padding(start = 4.dp))
        TextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth().border(1.dp, AppColors.BorderColor, RoundedCornerShape(12.dp)),
            placeholder = { Text(text = placeholder, color = Color.Gray) },
            leadingIcon = { Icon(icon, contentDescription = null, tint = Color.Gray) },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = TextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedContainerColor = AppColors.SurfaceDark,
                unfocusedContainerColor = AppColors.SurfaceDark,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                cursorColor = AppColors.PrimaryGreen
            )
        )
    }
}

// Envía el registro al servidor en el hilo de IO
suspend fun registerUser(
    fullName: String,
    email: String,
    phone: String,
    dni: String,
    brevete: String,
    matricula: String,
    password: String,
    fotoPerfil: String,
    fotoDni: String,
    fotoSoat: String,
    asociacion: String,
    antecedentes: String
): Triple<Boolean, String, Map<String, String>> = withContext(Dispatchers.IO) {
    val API_URL = backendUrl("https://api.registro-conductores.example/mototaxi")

    // Any exception, such as a connect failure, a timeout or a malformed or incomplete response
    // body, yields the same failure Triple as an HTTP error, so callers cannot tell the cases
    // apart from the result.
    return@withContext try {
        val url = URL(API_URL)
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        conn.setRequestProperty("Accept", "application/json")
        conn.doOutput = true
        // Connect and read each get 10 seconds. Expiry throws a SocketTimeoutException, which the
        // catch below turns into a failure.
        conn.connectTimeout = 10000
        conn.readTimeout = 10000

        // Field names in this JSON are the ones the server reads. The photo fields carry the
        // uploaded photos' URLs, as passed in by the caller.
        val json = JSONObject().apply {
            put("fullName", fullName)
            put("email", email)
            put("phone", phone)
            put("dni", dni)
            put("brevete", brevete)
            put("matricula", matricula)
            put("password", password)
            put("fotoPerfil", fotoPerfil)
            put("fotoDni", fotoDni)
            put("fotoSoat", fotoSoat)
            put("asociacion", asociacion)
            put("antecedentes", antecedentes)
        }.toString()

        // Logs a re-parsed copy with the password replaced by "***". The json string that is
        // actually sent keeps the real password.
        Log.d("SignUp", "Sending JSON: ${JSONObject(json).put("password", "***")}")

        // Closing the writer flushes its buffer and closes the request stream. That has to finish
        // before responseCode, which completes the request and reads the status.
        conn.outputStream.use { os ->
            val writer = OutputStreamWriter(os, "UTF-8")
            writer.write(json)
            writer.flush()
            writer.close()
        }

        // Reading responseCode sends the request if it has not gone yet and blocks until the
        // status line arrives or the read timeout expires.
        val code = conn.responseCode
        Log.d("SignUp", "Response Code: $code")

        // Only 200 and 201 count as success. The body must be a JSON object with string fields
        // _id, nombreCompleto and correo. If any is missing, getString throws JSONException, and
        // the catch turns that into the failure Triple.
        if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {
            val response = conn.inputStream.bufferedReader().use { it.readText() }
            val userJson = JSONObject(response)
            // The server's field names are mapped to the keys id, name and email, which are the
            // keys a caller reads from the third element.
            val userMap = mapOf(
                "id" to userJson.getString("_id"),
                "name" to userJson.getString("nombreCompleto"),
                "email" to userJson.getString("correo")
            )
            return@withContext Triple(true, "", userMap)
        } else {
            // errorStream can be null, for example when there is no body, and then an empty string
            // is logged. The body is only logged, not returned.
            val errorStream = conn.errorStream?.bufferedReader()?.use { it.readText() } ?: ""
            Log.e("SignUp", "Error: ${conn.responseMessage}, Body: $errorStream")
            // The message is fixed, so the caller gets the same text for every non-2xx status.
            return@withContext Triple(false, "Error de registro", emptyMap())
        }
    } catch (e: Exception) {
        Log.e("SignUp", "Exception during registration", e)
        return@withContext Triple(false, "Error de registro", emptyMap())
    }
}

/**
 * Renders the screen inside MaterialTheme with no-op callbacks, so tapping the login link or
 * submitting changes nothing beyond the screen itself.
 */
@Preview(showBackground = true, device = "id:pixel_5")
@Composable
fun SignUpScreenPreview() {
    MaterialTheme {
        SignUpScreen(
            onSwitchToLogin = { },
            onRegisterSuccess = { }
        )
    }
}
