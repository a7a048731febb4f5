package transformers

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/** Kind 8: the top screen carousel; pages beside the current one are drawn smaller. */
class CarouselPageTransformer(private val kind: Int) : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val scale = 0.85f + (1f - abs(position).coerceAtMost(1f)) * 0.15f
        page.scaleY = scale
    }
}
