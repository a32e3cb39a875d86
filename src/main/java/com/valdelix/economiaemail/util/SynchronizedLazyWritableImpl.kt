/*
 * Provides a Lazy delegate whose value is computed once, on first read, under a lock, and can
 * later be overwritten with setValue. Both paths share the volatile _value, with
 * UNINITIALIZED_VALUE marking the unset state.
 */
package com.valdelix.economiaemail.util

import java.io.Serializable

/** Creates a thread-safe writable lazy property delegate **/
fun <T> lazyWritable(initializer: () -> T): Lazy<T> = SynchronizedLazyWritableImpl(initializer)
internal class SynchronizedLazyWritableImpl<T>(initializer: () -> T, lock: Any? = null) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer
    @Volatile private var _value: Any? = UNINITIALIZED_VALUE
    private val lock = lock ?: this

    override val value: T
        get() {
            // The fast path reads without locking. The check is repeated inside the lock so that
            // concurrent first readers run the initializer only once, after which it is dropped.
            val _v1 = _value
            if (_v1 !== UNINITIALIZED_VALUE) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            return synchronized(lock) {
                val _v2 = _value
                if (_v2 !== UNINITIALIZED_VALUE) {
                    @Suppress("UNCHECKED_CAST") (_v2 as T)
                }
                else {
                    val typedValue = initializer!!()
                    _value = typedValue
                    initializer = null
                    typedValue
                }
            }
        }

    // If a value is set before any read, the initializer never runs.
    fun setValue(value: T): Unit {
        synchronized(lock) {
            _value = value
        }
    }

    override fun isInitialized(): Boolean = _value !== UNINITIALIZED_VALUE

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."

    // Serialization stores a plain Lazy of the current value, which forces initialization.
    private fun writeReplace(): Any = lazyOf(value)
}
