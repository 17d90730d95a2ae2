// Stand-in for Coil's coil.request.ImageRequest (Coil 2 is Android-only, not served here): what to load
// and at which size; coil.compose.AsyncImage loads it.
package coil.request

import android.content.Context

class ImageRequest private constructor(val context: Context, val data: Any?, val width: Int, val height: Int) {
    class Builder(private val context: Context) {
        private var data: Any? = null
        private var width = 0
        private var height = 0

        fun data(data: Any?) = apply { this.data = data }
        /**
         * The size is kept but never applied when loading.
         */
        fun size(width: Int, height: Int) = apply { this.width = width; this.height = height }
        /** Fading in is left out: the image shows at once. */
        fun crossfade(enable: Boolean) = this
        fun build() = ImageRequest(context, data, width, height)
    }
}
