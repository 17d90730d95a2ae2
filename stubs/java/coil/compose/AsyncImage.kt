// Stand-in for Coil's coil.compose.AsyncImage (Coil 2 is Android-only, not served here): loads the image
// of the request (an http(s) URL, a content or file URI, or a file path) off the main thread, decodes
// it with Skia, and shows the error painter while nothing could be loaded.
package coil.compose

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.request.ImageRequest
import java.io.File
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.skia.Image as SkiaImage

@Composable
fun AsyncImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    error: Painter? = null,
    contentScale: ContentScale = ContentScale.Fit
) {
    val request = model as? ImageRequest ?: ImageRequest.Builder(LocalContext.current).data(model).build()
    val bitmap by produceState<ImageBitmap?>(null, request.data) {
        value = withContext(Dispatchers.IO) { runCatching { load(request) }.getOrNull() }
    }
    // Unlike Coil, the error painter also shows while loading, and with neither bitmap nor error
    // nothing is laid out at all.
    val painter = bitmap?.let { BitmapPainter(it) } ?: error ?: return
    Image(painter, contentDescription, modifier, contentScale = contentScale)
}

private fun load(request: ImageRequest): ImageBitmap? {
    val uri = Uri.parse(request.data?.toString() ?: return null)
    val bytes = when (uri.scheme) {
        "http", "https" -> URL(uri.toString()).openStream().use { it.readBytes() }
        "content", "file", "android.resource" -> request.context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        else -> File(request.data.toString()).readBytes()
    } ?: return null
    return SkiaImage.makeFromEncoded(bytes).toComposeImageBitmap()
}
