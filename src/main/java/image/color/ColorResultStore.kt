package image.color

/**
 * The dominant colours of the print image, one slot per DominantColorThread index.
 */
object ColorResultStore {
    @JvmField
    val colors: ArrayList<Int> = ArrayList()
}

typealias DominantColorCache = ColorResultStore
