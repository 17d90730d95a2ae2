// Stand-in for androidx.activity.result.ActivityResultLauncher (the activity library, not served here).
package androidx.activity.result

class ActivityResultLauncher<I> internal constructor(private val start: (I) -> Unit) {
    fun launch(input: I) = start(input)
}
