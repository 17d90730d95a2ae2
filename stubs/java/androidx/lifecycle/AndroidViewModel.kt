// Stand-in for androidx.lifecycle.AndroidViewModel (lifecycle-viewmodel for Android, not served for
// the JVM); ViewModel and viewModelScope come from the real lifecycle desktop artifacts.
package androidx.lifecycle

import android.app.Application

open class AndroidViewModel(private val application: Application) : ViewModel() {

    @Suppress("UNCHECKED_CAST")
    open fun <T : Application> getApplication(): T = application as T
}
