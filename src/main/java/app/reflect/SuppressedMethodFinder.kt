package app.reflect

import java.lang.reflect.Method

object SuppressedMethodFinder {

    /**
     * Null when Throwable has no public addSuppressed(Throwable); resolved once, on first access.
     */
    val addSuppressedMethod: Method?

    init {
        val methods = Throwable::class.java.methods
        addSuppressedMethod = methods.find { method ->
            method.name == "addSuppressed" &&
            method.parameterTypes.size == 1 &&
            method.parameterTypes[0] == Throwable::class.java
        }
        // getSuppressed is looked up as well, but the result is not kept
        methods.find { it.name == "getSuppressed" }
    }
}
