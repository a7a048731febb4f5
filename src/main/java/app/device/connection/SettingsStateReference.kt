/*
 * Exposes SettingsActivity.disposable as a bound mutable property reference for Kotlin reflection.
 * get and invoke return the same value, and computeReflected has Reflection build the
 * KMutableProperty0 when it is asked for.
 */
package app.device.connection

import io.reactivex.disposables.Disposable
import com.elsadex.instaxsquarelink.ui.settings.SettingsActivity
import kotlin.jvm.internal.MutablePropertyReference0Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KCallable

// Bound property reference; type 0 reads SettingsActivity.disposable, any other type the receiver's simple class name.
class SettingsStateReference(flags: Int, val type: Int, klass: Class<*>, boundReceiver: Any?, name: String, signature: String) : MutablePropertyReference0Impl(boundReceiver, klass, name, signature, flags) {
    override fun get(): Any? {
        return when (type) {
            0 -> (this.receiver as SettingsActivity).disposable
            else -> this.receiver.javaClass.simpleName
        }
    }

    /**
     * set ignores type and always writes disposable, so the receiver must be a SettingsActivity. A
     * null or non-Disposable value makes the cast throw.
     */
    override fun set(value: Any?) {
        (this.receiver as SettingsActivity).disposable = value as Disposable
    }

    /**
     * Both branches call get, so invoke returns the same as get for every type.
     */
    override fun invoke(): Any? {
        return when (type) {
            0 -> get()
            else -> get()
        }
    }

    override fun computeReflected(): KCallable<*> {
        // Both branches are identical, so type does not affect the reflected property object.
        return when (type) {
            0 -> Reflection.mutableProperty0(this)
            else -> Reflection.mutableProperty0(this)
        }
    }
}
