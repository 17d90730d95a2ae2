// Stand-in for androidx.lifecycle.LiveData, MutableLiveData and Observer (lifecycle-livedata, Android-only,
// not served here), over the real Lifecycle of the lifecycle JVM artifacts: an observer gets the latest
// value while its owner is at least started, and is removed when its owner is destroyed.
package androidx.lifecycle

fun interface Observer<T> {
    fun onChanged(value: T)
}

open class LiveData<T> {
    private var data: Any? = NOT_SET
    private var version = 0
    private val observers = LinkedHashMap<Observer<in T>, Binding>()

    constructor()
    constructor(value: T) { data = value; version = 1 }

    @Suppress("UNCHECKED_CAST")
    open val value: T? get() = if (data === NOT_SET) null else data as T

    fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // This stub returns quietly for an observer that is already added, even under another
        // owner, where the library throws IllegalArgumentException; it also has none of the
        // library's main-thread checks.
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED || observers.containsKey(observer)) return
        val binding = Binding(owner, observer)
        observers[observer] = binding
        owner.lifecycle.addObserver(binding)
    }

    fun removeObserver(observer: Observer<in T>) {
        observers.remove(observer)?.let { it.owner.lifecycle.removeObserver(it) }
    }

    protected fun publish(value: T) {
        version++
        data = value
        observers.values.toList().forEach { it.notifyIfActive() }
    }

    private inner class Binding(val owner: LifecycleOwner, val observer: Observer<in T>) : LifecycleEventObserver {
        var seen = 0

        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) removeObserver(observer) else notifyIfActive()
        }

        @Suppress("UNCHECKED_CAST")
        fun notifyIfActive() {
            if (!owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) || seen >= version || data === NOT_SET) return
            seen = version
            observer.onChanged(data as T)
        }
    }

    private companion object {
        val NOT_SET = Any()
    }
}

open class MutableLiveData<T> : LiveData<T> {
    constructor() : super()
    constructor(value: T) : super(value)

    override var value: T?
        get() = super.value
        @Suppress("UNCHECKED_CAST")
        set(value) = publish(value as T)
}
