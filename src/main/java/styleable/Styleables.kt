package styleable

/** Attribute sets of a <gradient> colour and of its <item>s. */
object Styleables {
    @JvmField
    val GRADIENT_COLOR: IntArray = androidx.core.R.styleable.GradientColor

    @JvmField
    val GRADIENT_COLOR_ITEM: IntArray = androidx.core.R.styleable.GradientColorItem
}
