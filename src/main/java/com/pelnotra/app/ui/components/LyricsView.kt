/*
 * Draws a scrolling list of timed lyric lines that follows a current-line index given by the
 * caller. LyricsView holds the list scroll state and, each time that index changes, animates the
 * list toward the current line. Each row is drawn by AppleMusicLyricLine, which sets its opacity,
 * blur and scale from its distance to that index and animates toward those values. A single tap
 * goes to onBackgroundClick, and a double tap on a row passes that line's timeMs to onSeekToLyric.
 * With an empty list, a centered placeholder takes the list's place.
 */
package com.pelnotra.app.ui.components

import android.os.Build
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelnotra.app.data.entity.LyricLine
import kotlin.math.abs
import kotlin.math.max

/**
 * Apple Music 风格歌词视图
 * - 均匀缩进排列
 * - 无左侧滚动条
 */
@Composable
fun LyricsView(
    lyrics: List<LyricLine>,
    currentIndex: Int,
    modifier: Modifier = Modifier,
    textColor: Color = MaterialTheme.colorScheme.onSurface,
    highlightColor: Color = Color.White,
    onSeekToLyric: ((Long) -> Unit)? = null,
    onBackgroundClick: (() -> Unit)? = null
) {
    val listState = rememberLazyListState()

    // Keyed only on currentIndex, so a new lyrics list with the same index does not scroll; a
    // negative index leaves the position as it is.
    LaunchedEffect(currentIndex) {
        if (currentIndex >= 0 && lyrics.isNotEmpty()) {
            val targetIndex = max(0, currentIndex)
            // The negative offset is in pixels, so the target line settles about 200 px below the
            // viewport top instead of flush against it.
            listState.animateScrollToItem(
                index = targetIndex,
                scrollOffset = -200
            )
        }
    }

    if (lyrics.isEmpty()) {
        // With indication set to null, tapping the placeholder area shows no ripple but still
        // forwards the click.
        val interactionSource = remember { MutableInteractionSource() }
        Box(
            modifier = modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = interactionSource,
                    indication = null
                ) { onBackgroundClick?.invoke() },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "暂无歌词",
                style = MaterialTheme.typography.headlineMedium,
                color = textColor.copy(alpha = 0.4f),
                fontWeight = FontWeight.Medium
            )
        }
    } else {
        // The 200.dp vertical content padding lets the first and last lines scroll away from the
        // list edges.
        LazyColumn(
            state = listState,
            modifier = modifier.fillMaxSize(),
            horizontalAlignment = Alignment.Start,
            contentPadding = PaddingValues(vertical = 200.dp)
        ) {
            // The key joins index and timeMs, so two lines with the same timestamp still get
            // distinct keys.
            itemsIndexed(
                lyrics,
                key = { index, line -> "${index}_${line.timeMs}" }
            ) { index, line ->
                AppleMusicLyricLine(
                    text = line.text,
                    timeMs = line.timeMs,
                    index = index,
                    currentIndex = currentIndex,
                    highlightColor = highlightColor,
                    textColor = textColor,
                    onTap = onBackgroundClick,
                    onDoubleTap = onSeekToLyric
                )
            }
        }
    }
}

/**
 * Looks are derived from distance = abs(index - currentIndex). For example, index 7 with
 * currentIndex 5 gives distance 2, which means alpha 0.5, blur 1 on API 31+ and scale 0.9. Rows
 * five or more lines away all share the floor values 0.15, 3 and 0.9.
 */
@Composable
private fun AppleMusicLyricLine(
    text: String,
    timeMs: Long,
    index: Int,
    currentIndex: Int,
    highlightColor: Color,
    textColor: Color,
    onTap: (() -> Unit)? = null,
    onDoubleTap: ((Long) -> Unit)? = null
) {
    val distance = abs(index - currentIndex)
    val isActive = index == currentIndex

    // 行透明度：根据距离当前行的距离渐变
    val targetAlpha = remember(distance, isActive) {
        when {
            isActive -> 1f
            distance == 1 -> 0.7f
            distance == 2 -> 0.5f
            distance == 3 -> 0.35f
            distance == 4 -> 0.25f
            else -> 0.15f
        }
    }

    // 模糊效果：Apple Music 风格（RenderEffect blur，API 31+）
    val targetBlur = remember(distance, isActive) {
        when {
            // Below API 31 the blur target stays 0 for every row, so the animation has nothing to
            // move.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                when {
                    isActive -> 0f
                    distance == 1 -> 0.5f
                    distance == 2 -> 1f
                    distance == 3 -> 1.5f
                    distance == 4 -> 2f
                    else -> 3f
                }
            }
            else -> 0f
        }
    }

    // 缩放效果
    val targetScale = remember(distance, isActive) {
        when {
            isActive -> 1f
            distance == 1 -> 0.95f
            else -> 0.9f
        }
    }

    // Each of the three values tweens over 300 ms, so rows fade, sharpen and resize gradually when
    // currentIndex moves.
    val animatedAlpha by animateFloatAsState(
        targetValue = targetAlpha,
        animationSpec = tween(300),
        label = "alpha"
    )

    val animatedBlurRadius by animateFloatAsState(
        targetValue = targetBlur,
        animationSpec = tween(300),
        label = "blur"
    )

    val animatedScale by animateFloatAsState(
        targetValue = targetScale,
        animationSpec = tween(300),
        label = "scale"
    )

    val lineColor = if (isActive) highlightColor else textColor

    // 仅在 API 31+ 且模糊半径大于 0 时应用模糊
    val blurModifier = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && animatedBlurRadius > 0f) {
        // The animated float is used directly as a dp radius.
        Modifier.blur(animatedBlurRadius.dp)
    } else Modifier

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .pointerInput(timeMs, onTap, onDoubleTap) {
                // Because a double-tap handler is installed, detectTapGestures holds back onTap
                // until the double-tap window passes.
                detectTapGestures(
                    onDoubleTap = { onDoubleTap?.invoke(timeMs) },
                    onTap = { onTap?.invoke() }
                )
            }
            .padding(horizontal = 24.dp, vertical = 10.dp)
            .then(blurModifier)
            .alpha(animatedAlpha)
            .scale(animatedScale),
        contentAlignment = Alignment.TopStart
    ) {
        // Size, weight and line height switch at once when a row becomes active; unlike alpha,
        // blur and scale, they are not animated.
        Text(
            text = text,
            modifier = Modifier.fillMaxWidth(),
            style = MaterialTheme.typography.headlineMedium.copy(
                fontSize = if (isActive) 26.sp else 22.sp,
                fontWeight = if (isActive) FontWeight.Bold else FontWeight.SemiBold,
                lineHeight = if (isActive) 34.sp else 30.sp
            ),
            color = lineColor,
            textAlign = TextAlign.Start
        )
    }
}
