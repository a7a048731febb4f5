/*
 * Supplies the ColorResultStore object as an untyped function value.
 */
package app.sorting

import image.color.ColorResultStore

object SingletonSupplier : () -> Any? {
    override fun invoke() : Any? =
        ColorResultStore
}
