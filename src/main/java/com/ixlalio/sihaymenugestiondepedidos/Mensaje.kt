package com.ixlalio.sihaymenugestiondepedidos

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.media.RingtoneManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Done
import androidx.compose.material.icons.rounded.DoneAll
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.ixlalio.sihaymenugestiondepedidos.network.SocketManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Chat with the other party of the trip. Extras (or the saved chat state): driverName is the other
 * party's name, senderId is my id and recipientId the other party's id.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun MensajeScreen() {
    // Chat screen for one conversation, with text, images and audio.
    val context = LocalContext.current
    // The screen must be hosted directly by an Activity; a wrapped context fails this cast.
    val activity = context as Activity
    val scope = rememberCoroutineScope()
    val mensajeData = remember { AppStateManager(context).getMensajeData() }
    // An intent extra wins over the saved chat state, and each value falls back to an empty
    // string.
    val driverName = activity.intent.getStringExtra("driverName") ?: mensajeData["driverName"] ?: ""
    val senderId = activity.intent.getStringExtra("senderId") ?: mensajeData["senderId"] ?: ""
    val recipientId = activity.intent.getStringExtra("recipientId") ?: mensajeData["recipientId"] ?: ""
    val myName = remember { SessionManager(context).getUserDetails()[SessionManager.KEY_USER_NAME] ?: "" }
    // Example: sender "a1" and recipient "b2" give "chat_a1_b2". The order makes the folder per
    // direction, and two empty ids give "chat__".
    val chatFolderName = "chat_${senderId}_$recipientId"
    // mkdirs is called once per composition. An existing folder is left as it is.
    val localChatDir = remember { File(context.filesDir, chatFolderName).apply { mkdirs() } }

    // The list is not saved across recreation. It is rebuilt from history by the effect below.
    val messages = remember { mutableStateListOf<MessageData>() }
    val inputText = remember { mutableStateOf("") }
    val isRecording = remember { mutableStateOf(false) }
    val audioRecorder = remember { mutableStateOf<MediaRecorder?>(null) }
    val recordingTimer = remember { mutableStateOf("0:00") }
    val currentAudioPath = remember { mutableStateOf("") }
    val offsetX = remember { mutableFloatStateOf(0f) }
    val showTrashAnimation = remember { mutableStateOf(false) }
    val hasAudioPermission = remember {
        // The permission is read once here. Later changes arrive only through the launcher
        // callback.
        mutableStateOf(ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
    }
    val fullScreenImage = remember { mutableStateOf<MessageData?>(null) }
    val messageToDelete = remember { mutableStateOf<MessageData?>(null) }
    val unreadMessageCount = remember { mutableIntStateOf(0) }
    val listState = rememberLazyListState()
    val lidRotation = remember { Animatable(0f) }
    val micOffsetY = remember { Animatable(0f) }
    val micRotation = remember { Animatable(0f) }
    // MediaPlayer.create returns null when it fails, which is why the players are only used
    // through safe calls.
    val sendMp = remember { MediaPlayer.create(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)) }
    val receiveMp = remember { MediaPlayer.create(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)) }

    // Keyed on Unit, so it is set up once, and its disposal runs when the screen leaves
    // composition.
    DisposableEffect(Unit) { MensajeAudioDisposable(sendMp, receiveMp, audioRecorder, isRecording) }

    val audioPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        hasAudioPermission.value = it
    }
    // A cancelled capture returns null and adds nothing. Otherwise the message appears as PENDING
    // at once, and the same instance is handed to the IO upload.
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        if (bitmap != null) {
            val localMsg = MessageData(text = "", isFromMe = true, time = nowTime(), status = MessageStatus.PENDING, imageBitmap = bitmap)
            messages.add(localMsg)
            scope.launch(Dispatchers.IO) {
                sendCameraImage(context, bitmap, localChatDir, chatFolderName, senderId, recipientId, myName, driverName, localMsg)
            }
        }
    }
    // A refused permission does nothing, and the next camera tap asks again.
    val cameraPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) cameraLauncher.launch(null)
    }
    // GetContent gives null when the picker is cancelled.
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            val localMsg = MessageData(text = "", isFromMe = true, time = nowTime(), status = MessageStatus.PENDING, imageUri = uri)
            messages.add(localMsg)
            scope.launch(Dispatchers.IO) {
                sendGalleryImage(context, uri, localChatDir, chatFolderName, senderId, recipientId, myName, driverName, localMsg)
            }
        }
    }

    // The live listener is registered before the history loads, so messages that arrive during the
    // load are still added.
    LaunchedEffect(Unit) {
        if (!hasAudioPermission.value) audioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        SocketManager.onMessageReceived { received ->
            messages.add(received.toMessageData(senderId, nowTime()))
            incrementUnreadCount(unreadMessageCount)
            receiveMp?.let { mp ->
                try {
                    // Rewinding lets a burst of messages replay the sound. Sound errors are
                    // ignored because the message is already in the list.
                    if (mp.isPlaying) mp.seekTo(0)
                    mp.start()
                } catch (e: Exception) { }
            }
        }
        // Blocks until the conversation is set up and the REST history is loaded. Only then is the
        // socket history listener registered.
        withContext(Dispatchers.IO) {
            initConversation(recipientId = recipientId, driverName = driverName, myId = senderId, myName = myName)
            LoadRestHistory(recipientId, senderId, messages)(this)
        }
        // The socket history, asked for after the REST one (which carries the server ids), only
        // fills a list that is still empty.
        SocketManager.onMessageHistory { history ->
            if (messages.isEmpty()) messages.addAll(history.map { it.toMessageData(senderId, it.creationTime ?: "") })
        }
        // Here the other party is the client and this user the moto side, so clientName carries
        // the other party's name.
        SocketManager.requestMessageHistory(clientId = recipientId, motoId = senderId, clientName = driverName, motoName = myName)
    }

    LaunchedEffect(messages.size) {
        // The "today" header takes index 0, so messages.size is the last row. Example: three
        // messages sit at rows 1 to 3, and the scroll targets 3.
        if (messages.isNotEmpty()) listState.animateScrollToItem(messages.size)
    }

    LaunchedEffect(isRecording.value) {
        // Counting restarts at 0 on each recording. Example: 75 seconds shows "1:15". The loop
        // ends within one second after recording stops.
        var seconds = 0
        while (isRecording.value) {
            recordingTimer.value = "%d:%02d".format(seconds / 60, seconds % 60)
            delay(1000)
            seconds++
        }
    }

    // Discarded recording: the bin opens while the mic rises, spins and falls into it.
    LaunchedEffect(showTrashAnimation.value) {
        if (showTrashAnimation.value) {
            // The spin runs alongside the lid and the drop. The snapTo calls after them stop a
            // spin that is still running and reset all three.
            launch { animateMicSpin(micRotation) }
            animateLidOpen(lidRotation)
            animateMicDrop(micOffsetY)
            lidRotation.snapTo(0f)
            micOffsetY.snapTo(0f)
            micRotation.snapTo(0f)
            // Clearing the flag restarts this effect with false, which does nothing.
            showTrashAnimation.value = false
        }
    }

    Box(modifier = Modifier.fillMaxSize().background(DarkBackground)) {
        Column(modifier = Modifier.fillMaxSize().systemBarsPadding().imePadding()) {
            Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                @Suppress("DEPRECATION")
                IconButton(onClick = { activity.onBackPressed() }, content = ComposableSingletonsMensaje.backIcon)
                Text(text = driverName, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }

            LazyColumn(
                state = listState,
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // This header shifts every message index by one.
                item(content = ComposableSingletonsMensaje.todayHeader)
                // Keys follow object identity, not the server id, so a message changed in place
                // keeps its row.
                items(
                    count = messages.size,
                    key = MensajeItemsKey({ msg -> System.identityHashCode(msg) }, messages) as (Int) -> Any,
                    contentType = MensajeItemsContentType(MensajeItemsDefaultNull, messages)
                ) { index -> MensajeItemContent(messages, index, fullScreenImage, messageToDelete) }
            }

            Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // While recording or animating, the camera, gallery and text field are hidden. The
                // typed text stays in inputText.
                if (isRecording.value || showTrashAnimation.value) {
                    Row(modifier = Modifier.weight(1f).padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Box(contentAlignment = Alignment.BottomCenter) {
                            if (showTrashAnimation.value) TrashBin(lidRotation.value)
                            Icon(
                                Icons.Rounded.Mic,
                                contentDescription = null,
                                tint = Color.Red,
                                modifier = Modifier.graphicsLayer {
                                    translationY = micOffsetY.value
                                    rotationZ = micRotation.value
                                }
                            )
                        }
                        // The timer moves with offsetX while the user drags during recording.
                        if (isRecording.value) {
                            Text(
                                text = recordingTimer.value,
                                color = Color.White,
                                modifier = Modifier.padding(start = 12.dp).graphicsLayer { translationX = offsetX.floatValue }
                            )
                        }
                    }
                } else {
                    IconButton(
                        onClick = {
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                cameraLauncher.launch(null)
                            } else {
                                cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                            }
                        },
                        content = ComposableSingletonsMensaje.cameraIcon
                    )
                    IconButton(onClick = { galleryLauncher.launch("image/*") }, content = ComposableSingletonsMensaje.attachIcon)
                    TextField(
                        value = inputText.value,
                        onValueChange = { inputText.value = it },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(24.dp),
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = Color.White.copy(alpha = 0.08f),
                            unfocusedContainerColor = Color.White.copy(alpha = 0.08f),
                            focusedTextColor = Color.White,
                            unfocusedTextColor = Color.White,
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent
                        )
                    )
                }
                // In the box below, the tap handler is keyed on Unit and keeps its first instance.
                // The recording handler restarts whenever the field switches between blank and
                // non-blank.
                Spacer(modifier = Modifier.width(8.dp))
                // Tap sends the text; while the field is blank, holding records audio.
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .background(primaryChat, CircleShape)
                        .pointerInput(
                            Unit,
                            TapToSend(messages, senderId, recipientId, myName, driverName, scope, sendMp, context, isRecording, inputText)
                        )
                        .pointerInput(
                            inputText.value.isBlank(),
                            RecordingGestureHandler(
                                inputText, LocalConfiguration.current, LocalDensity.current, localChatDir, hasAudioPermission,
                                audioRecorder, isRecording, recordingTimer, currentAudioPath, offsetX, showTrashAnimation,
                                messages, scope, chatFolderName, senderId, recipientId, myName, driverName
                            )
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // The icon switches between send and mic as the text becomes non-blank.
                    AnimatedContent(targetState = inputText.value.isNotBlank(), content = ComposableSingletonsMensaje.sendOrMicIcon)
                }
            }
        }

        // The overlay is drawn last so it covers the chat. Its empty tap detector takes taps so
        // they do not reach the list underneath.
        fullScreenImage.value?.let { msg ->
            Box(modifier = Modifier.fillMaxSize().background(Color.Black).pointerInput(Unit) { detectTapGestures { } }) {
                MessageImage(msg, Modifier.fillMaxSize(), ContentScale.Fit)
                IconButton(
                    onClick = { fullScreenImage.value = null },
                    modifier = Modifier.systemBarsPadding().padding(8.dp),
                    content = ComposableSingletonsMensaje.imageBackIcon
                )
            }
        }
    }

    // Cancel and dismissal both clear messageToDelete. Delete hands the list and this state to
    // deleteMessageJob.
    if (messageToDelete.value != null) {
        AlertDialog(
            onDismissRequest = { messageToDelete.value = null },
            confirmButton = {
                TextButton(
                    onClick = { scope.launch { deleteMessageJob(messages, messageToDelete) } },
                    content = ComposableSingletonsMensaje.deleteButtonText
                )
            },
            dismissButton = {
                TextButton(onClick = { messageToDelete.value = null }, content = ComposableSingletonsMensaje.cancelButtonText)
            },
            title = ComposableSingletonsMensaje.deleteTitle,
            text = ComposableSingletonsMensaje.deleteText,
            containerColor = DarkBackground
        )
    }
}

/**
 * One chat message: text, image (tap opens it full screen) or audio player, with its time and,
 * for mine, its delivery status. A long press asks to delete it.
 */
@Composable
fun MessageBubble(msg: MessageData, onImageClick: () -> Unit, onDeleteClick: () -> Unit) {
    val contentColor = if (msg.isFromMe) Color.Black else Color.White
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = if (msg.isFromMe) Alignment.CenterEnd else Alignment.CenterStart) {
        Column(
            modifier = Modifier
                .widthIn(max = 280.dp)
                .background(if (msg.isFromMe) primaryChat else Color.White.copy(alpha = 0.08f), RoundedCornerShape(16.dp))
                .pointerInput(msg) { detectTapGestures(onLongPress = { onDeleteClick() }) }
                .padding(10.dp)
        ) {
            if (msg.imageBitmap != null || msg.imageUrl != null || msg.imageUri != null) {
                // A long press on the picture also offers deletion, because the picture has its
                // own tap detector.
                MessageImage(
                    msg,
                    Modifier
                        .size(200.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .pointerInput(msg) { detectTapGestures(onTap = { onImageClick() }, onLongPress = { onDeleteClick() }) },
                    ContentScale.Crop
                )
            }
            // Image, audio and text can all appear in one bubble.
            if (msg.audioUrl != null) AudioMessagePlayer(msg, contentColor)
            if (msg.text.isNotEmpty()) Text(text = msg.text, color = contentColor, fontSize = 15.sp)
            Row(modifier = Modifier.align(Alignment.End), verticalAlignment = Alignment.CenterVertically) {
                Text(text = msg.time, color = contentColor.copy(alpha = 0.6f), fontSize = 10.sp)
                if (msg.isFromMe) {
                    Icon(
                        when (msg.status) {
                            MessageStatus.PENDING -> Icons.Rounded.Schedule
                            MessageStatus.SENT -> Icons.Rounded.Done
                            MessageStatus.READ -> Icons.Rounded.DoneAll
                        },
                        contentDescription = null,
                        tint = contentColor.copy(alpha = 0.6f),
                        modifier = Modifier.padding(start = 4.dp).size(14.dp)
                    )
                }
            }
        }
    }
}

// Play/pause and a seek bar for an audio message; the player is made on the first play.
@Composable
private fun AudioMessagePlayer(msg: MessageData, contentColor: Color) {
    // The player is tied to this message. Seeking and progress state are not keyed on msg.
    val mediaPlayer = remember(msg) { mutableStateOf<MediaPlayer?>(null) }
    val isSeeking = remember { mutableStateOf(false) }
    val currentProgress = remember { mutableFloatStateOf(0f) }
    // Runs again for each new player, and disposes of the previous one.
    DisposableEffect(mediaPlayer.value) { MessageBubblePlayerDisposable(mediaPlayer.value) }
    // Progress tracking restarts whenever playback starts or stops, or dragging begins or ends.
    LaunchedEffect(msg.isPlaying, isSeeking.value) { trackPlaybackProgress(msg, mediaPlayer.value, isSeeking, currentProgress) }

    Row(modifier = Modifier.width(240.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = {
            val player = mediaPlayer.value
            if (msg.isPlaying) {
                player?.pause()
                msg.isPlaying = false
            } else if (player != null) {
                player.start()
                msg.isPlaying = true
            } else {
                // The first tap builds the player, and playback starts only once asynchronous
                // preparation finishes. On failure no player is kept, so the next tap tries again.
                try {
                    mediaPlayer.value = MediaPlayer().apply {
                        setDataSource(msg.audioUrl)
                        setOnPreparedListener { it.start(); msg.isPlaying = true }
                        // The player is kept after completion. A later start plays from the
                        // beginning.
                        setOnCompletionListener { msg.isPlaying = false; currentProgress.floatValue = 0f }
                        prepareAsync()
                    }
                } catch (e: Exception) { e.printStackTrace() }
            }
        }) {
            Icon(if (msg.isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow, contentDescription = null, tint = contentColor)
        }
        Slider(
            value = currentProgress.floatValue,
            onValueChange = {
                isSeeking.value = true
                currentProgress.floatValue = it
            },
            onValueChangeFinished = {
                mediaPlayer.value?.let { it.seekTo((currentProgress.floatValue * it.duration).toInt()) }
                isSeeking.value = false
            },
            modifier = Modifier.weight(1f),
            colors = SliderDefaults.colors(
                thumbColor = contentColor,
                activeTrackColor = contentColor,
                inactiveTrackColor = contentColor.copy(alpha = 0.3f)
            )
        )
        if (msg.audioDuration > 0) {
            // Milliseconds are truncated to whole seconds. Example: 75999 ms shows "1:15". A zero
            // or negative duration hides the label.
            val seconds = msg.audioDuration / 1000
            Text(text = "%d:%02d".format(seconds / 60, seconds % 60), color = contentColor, fontSize = 11.sp)
        }
    }
}

// A message's picture: its own bitmap, else loaded from its URL or its local URI.
@Composable
private fun MessageImage(msg: MessageData, modifier: Modifier, contentScale: ContentScale) {
    val context = LocalContext.current
    // Starts from the message's own bitmap and starts again for a different message.
    val displayBitmap = remember(msg) { mutableStateOf(msg.imageBitmap) }
    LaunchedEffect(msg) {
        if (displayBitmap.value == null) {
            // When a message has both, the URL wins over the local URI.
            if (msg.imageUrl != null) loadMessageImageFromUrl(msg, displayBitmap)
            else if (msg.imageUri != null) loadMessageImageFromUri(context, msg, displayBitmap)
        }
    }
    val bitmap = displayBitmap.value
    if (bitmap != null) {
        Image(bitmap = bitmap.asImageBitmap(), contentDescription = null, modifier = modifier, contentScale = contentScale)
    } else {
        // A grey box stands in while loading, or if nothing loads.
        Box(modifier = modifier.background(Color.White.copy(alpha = 0.1f)))
    }
}

// Bin drawn as a lid over a body; the lid turns open by lidRotation degrees about its left end.
@Composable
private fun TrashBin(lidRotation: Float) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.padding(top = 28.dp)) {
        Box(
            modifier = Modifier
                .size(width = 22.dp, height = 3.dp)
                .graphicsLayer {
                    rotationZ = lidRotation
                    transformOrigin = TransformOrigin(0f, 0.5f)
                }
                .background(Color.White.copy(alpha = 0.6f), RoundedCornerShape(2.dp))
        )
        Spacer(modifier = Modifier.size(2.dp))
        Box(
            modifier = Modifier
                .size(width = 18.dp, height = 20.dp)
                .background(Color.White.copy(alpha = 0.6f), RoundedCornerShape(bottomStart = 4.dp, bottomEnd = 4.dp))
        )
    }
}

/**
 * 12-hour time in the device locale, for example "3:07 PM".
 */
private fun nowTime(): String = SimpleDateFormat("h:mm a", Locale.getDefault()).format(Date())

// A socket message without a server id (its id key is blank) gets a null id.
private fun SocketManager.SocketMessage.toMessageData(myId: String, time: String) = MessageData(
    id = id?.takeIf { it.isNotEmpty() },
    text = text,
    isFromMe = senderId == myId,
    time = time,
    status = MessageStatus.READ,
    imageUrl = imageUrl,
    audioUrl = audioUrl,
    audioDuration = durationMs
)
