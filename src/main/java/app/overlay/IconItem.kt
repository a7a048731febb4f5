/*
 * Holds one inflated icon overlay view with its resId and angle. It converts the icon frame's
 * width to and from a 0-100 size percent using IconLayoutManager.minSizePx and maxSizePx, plus a
 * padding of twice a_2.b(4f, 1). It also maps a 0-100 value to a rotation and switches an icon
 * view between its selected and unselected look.
 */
package app.overlay

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import app.print.BaseScreenActivity

class IconItem(activity: BaseScreenActivity, res: View, iconPath: String, resId: Int, angle: Int?) {

    val view: View
    val resId: Int
    val angle: Int?
    var currentPercent = 0

    /** Kind of sticker (0 emoji, 1 season, 2 heart, 3 alphabet, 4 sketch) and its id, if any. */
    val index: Int get() = resId
    var tag: String? = null

    init {
        view = res
        this.resId = resId
        this.angle = angle
        val imageView: ImageView = view.findViewById(2131362606)
        currentPercent = 12
    }

    fun getPercent(): Int {
        val iconContainer = view.findViewById<FrameLayout>(2131362553)
        val padding = com.google.android.gms.internal.mlkit_vision_text_common.a_2.b(4.0f, 1).toInt() * 2
        val w = iconContainer.getMeasuredWidth()

        // Example: with minSizePx 150, maxSizePx 1500 and padding 20, a width of 845 gives
        // (845-150-20)/1350*100 = 50; the numerator is converted to Float first, so the division
        // is not truncated.
        return ((w - IconLayoutManager.minSizePx - padding).toFloat()
            /
                (IconLayoutManager.maxSizePx - IconLayoutManager.minSizePx) * 100).toInt()
    }

    fun applyPercent(percent: Int) {
        val iconContainer = view.findViewById<FrameLayout>(2131362553)
        if (iconContainer == null) return

        val padding = com.google.android.gms.internal.mlkit_vision_text_common.a_2.b(4.0f, 1).toInt() * 2
        // Inverse of getPercent: with the same numbers, percent 50 gives 50*1350/100+150+20 = 845.
        val newSize =
            ((percent.toFloat()
                    *
                    (IconLayoutManager.maxSizePx - IconLayoutManager.minSizePx) / 100 +
                    IconLayoutManager.minSizePx.toFloat() + padding).toInt())

        val dw = newSize - iconContainer.getMeasuredWidth()
        // Height changes by the same delta as width, so a square frame stays square; each side is
        // written only if it stays within the padded limits.
        val dh = iconContainer.getMeasuredHeight() + dw

        val limitPadding = com.google.android.gms.internal.mlkit_vision_text_common.a_2.b(4.0f, 1).toInt() * 2
        if (newSize <= IconLayoutManager.maxSizePx + limitPadding &&
            IconLayoutManager.minSizePx + limitPadding <= newSize
        ) {
            iconContainer.layoutParams.width = newSize
        }
        if (dh <= IconLayoutManager.maxSizePx + limitPadding &&
            IconLayoutManager.minSizePx + limitPadding <= dh
        ) {
            iconContainer.layoutParams.height = dh
        }

        // Re-centring the pivot moves a rotated frame on screen, so the resulting top-left shift
        // is undone through the translation.
        val cx = iconContainer.layoutParams.width / 2f
        val cy = iconContainer.layoutParams.height / 2f

        val before = floatArrayOf(0f, 0f)
        iconContainer.getMatrix().mapPoints(before)
        iconContainer.setPivotX(cx)
        iconContainer.setPivotY(cy)
        val after = floatArrayOf(0f, 0f)
        iconContainer.getMatrix().mapPoints(after)
        iconContainer.setTranslationX(iconContainer.getTranslationX() - (after[0] - before[0]))
        iconContainer.setTranslationY(iconContainer.getTranslationY() - (after[1] - before[1]))
        iconContainer.requestLayout()
    }

    fun applyRotation(percent: Int) {
        val iconContainer = view.findViewById<FrameLayout>(2131362553)
        if (iconContainer != null) {
            val newRotation: Float
            // 50 is upright and each step is 3.6 degrees: 0 gives -180, 75 gives 90 and 100 gives
            // 180.
            if (percent < 50) {
                newRotation = (0 - (50 - percent)).toFloat() * 3.6f
            } else {
                newRotation = (percent - 50).toFloat() * 3.6f
            }
            val deltaRotation = newRotation - iconContainer.getRotation()
            iconContainer.setRotation(iconContainer.getRotation() + deltaRotation)
        }
    }

    companion object {
        @JvmStatic
        fun applySelection(view: View, selected: Boolean) {
            val mainControls: LinearLayout = view.findViewById(2131362268)
            val selectionFrame: FrameLayout = view.findViewById(2131362552)

            val infoControls: LinearLayout = view.findViewById(2131362408)
            selectionFrame.setBackgroundResource(if (selected) 2131231669 else 0)
            mainControls.setVisibility(if (selected) View.VISIBLE else View.GONE)
            infoControls.setVisibility(if (selected) View.VISIBLE else View.GONE)
            selectionFrame.setTag(selected)
        }
    }
}
