/*
 * Shows a floating, vinyl-style round button for whatever the player currently holds, reading the
 * current local song, current online song and playing flag from the controller's state flows.
 * MiniPlayer picks one cover address, preferring local album art, and draws nothing when neither
 * song is set. FloatingAlbumButton spins the disc at one turn every 20 seconds while playing and
 * holds the angle while paused. It stacks a shadow circle, the rotating disc with cover and centre
 * dot, and a red indicator dot. Taps on the disc go straight to the caller's onClick.
 */
package com.pelnotra.app.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.pelnotra.app.R
import com.pelnotra.app.data.entity.OnlineSong
import com.pelnotra.app.data.entity.Song
import com.pelnotra.app.player.MusicPlayerController
import com.pelnotra.app.ui.theme.AppleMusicRed

/**
 * 悬浮专辑封面播放按钮
 * 圆形封面 + 渐变旋转边框，点击时调用 onClick
 */
@Composable
fun MiniPlayer(
    playerController: MusicPlayerController,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Each collectAsState subscribes to a controller flow and recomposes MiniPlayer on every
    // emission, so the button updates without any explicit refresh.
    val currentSong by playerController.currentSong.collectAsState()
    val currentOnlineSong by playerController.currentOnlineSong.collectAsState()
    val isPlaying by playerController.isPlaying.collectAsState()

    // Local art wins: the online cover is used only when there is no local song or its album art
    // URI is null, and the result is null when both are absent.
    val albumArt = currentSong?.getAlbumArtUri()?.toString()
        ?: currentOnlineSong?.getCoverUrl()

    // With neither song set, nothing is emitted, so the caller's modifier and the outer padding
    // take up no space.
    if (currentSong != null || currentOnlineSong != null) {
        // Only the derived values are passed down, so the drawing composable never touches the
        // controller itself.
        FloatingAlbumButton(
            albumArt = albumArt,
            isPlaying = isPlaying,
            onClick = onClick,
            modifier = modifier
        )
    }
}

@Composable
private fun FloatingAlbumButton(
    albumArt: String?,
    isPlaying: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The context builds the Coil request, which asks for a 200 by 200 pixel decode with a
    // crossfade, whatever the 62dp display size.
    val context = LocalContext.current
    // The transition is remembered across recompositions, so the angle keeps advancing rather than
    // restarting whenever a song or flag changes.
    val infiniteTransition = rememberInfiniteTransition(label = "rotation")
    // 360 degrees over 20000 ms with linear easing is 18 degrees per second, so 5 seconds in the
    // angle is 90; Restart snaps 360 back to 0, which looks identical on a circle.
    val rotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(20000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "rotationAngle"
    )

    // 保存暂停时的旋转角度，实现暂停时停留在当前位置
    var pausedRotation by remember { mutableFloatStateOf(0f) }
    // The infinite transition keeps running while paused, so the live angle is shown only while
    // playing; otherwise the angle captured on pausing is held. On resume the disc jumps to wherever
    // the running transition is, not to the paused angle.
    val currentRotation = if (isPlaying) rotation else pausedRotation

    // 当暂停时，保存当前旋转角度
    LaunchedEffect(isPlaying) {
        // The effect is keyed on isPlaying, so it reruns on every change, including the first
        // composition, where a paused start captures an angle near 0.
        if (!isPlaying) {
            // The delegated rotation reads the transition's value at that moment, so pausing 7
            // seconds into a turn stores 126 degrees, which currentRotation then holds.
            pausedRotation = rotation
        }
    }

    // 外层容器，内容靠右下对齐
    Box(
        modifier = modifier.padding(16.dp),
        contentAlignment = Alignment.BottomEnd
    ) {
        // 阴影层
        Box(
            modifier = Modifier
                .size(72.dp)
                .shadow(
                    elevation = 12.dp,
                    shape = CircleShape,
                    ambientColor = AppleMusicRed.copy(alpha = 0.3f),
                    spotColor = AppleMusicRed.copy(alpha = 0.3f)
                )
        )

        // 主容器 - 唱片样式
        Box(
            modifier = Modifier
                .size(68.dp)
                .clip(CircleShape)
                // 渐变背景 - 模拟唱片表面
                .background(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            MaterialTheme.colorScheme.surfaceVariant,
                            MaterialTheme.colorScheme.surface
                        )
                    )
                )
                // 渐变边框 - 唱片边缘效果
                .border(
                    width = 3.dp,
                    brush = Brush.sweepGradient(
                        colors = listOf(
                            AppleMusicRed,
                            AppleMusicRed.copy(alpha = 0.7f),
                            AppleMusicRed.copy(alpha = 0.4f),
                            AppleMusicRed.copy(alpha = 0.7f),
                            AppleMusicRed
                        )
                    ),
                    shape = CircleShape
                )
                .clickable(onClick = onClick)
                .rotate(currentRotation),
            contentAlignment = Alignment.Center
        ) {
            // 专辑封面
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(albumArt)
                    .size(200, 200)
                    .crossfade(true)
                    .build(),
                contentDescription = "专辑封面",
                modifier = Modifier
                    .size(62.dp)
                    .clip(CircleShape),
                error = painterResource(id = R.drawable.ic_music_note),
                contentScale = ContentScale.Crop
            )

            // 中心小圆点 - 模拟黑胶唱片中心
            Box(
                modifier = Modifier
                    .size(14.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.surface)
                    .border(
                        width = 2.dp,
                        color = AppleMusicRed.copy(alpha = 0.8f),
                        shape = CircleShape
                    )
            )
        }

        // 播放状态指示器
        if (isPlaying) {
            // The dot is aligned to the top end of the 72dp shadow box and offset 4dp inward, so
            // it sits on the disc's upper right edge and is removed entirely when playback stops.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(x = (-4).dp, y = 4.dp)
                    .size(12.dp)
                    .clip(CircleShape)
                    .background(AppleMusicRed)
                    .border(
                        width = 1.5.dp,
                        color = MaterialTheme.colorScheme.surface,
                        shape = CircleShape
                    )
            )
        }
    }
}
