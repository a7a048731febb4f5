/*
 * One-shot global layout listener with two modes chosen by kind, each detaching itself on its
 * first callback. Mode 0 then calls layout.e(layout.d(layout.b)) on the MaskableFrameLayout. Mode
 * 1 enlarges a text overlay frame to at least TextOverlayManager.minTextBoxSize plus twice a
 * dimension resource on both sides. It then records that size, a zero rotation and the frame's
 * position on the AutoResizeTextView, and lets the text refit.
 */
package app.layout

import android.graphics.PointF
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import app.editor.ui.TextOverlayManager
import com.christophesmet.android.views.maskableframelayout.MaskableFrameLayout
import com.dordato.texteditor.texteditor.components.AutoResizeTextView

class GlobalLayoutListener private constructor(
    val kind: Int,
    val source: Any,
    val owner: Any
) : ViewTreeObserver.OnGlobalLayoutListener {

    constructor(layout: MaskableFrameLayout, observerHint: ViewTreeObserver) : this(
        0,
        observerHint,
        layout
    )

    constructor(view: View, manager: TextOverlayManager) : this(1, view, manager)

    override fun onGlobalLayout() {
        when (kind) {
            0 -> {
                val viewTreeObserver = source as ViewTreeObserver
                val layout = owner as MaskableFrameLayout
                // Removing a listener from a ViewTreeObserver that is no longer alive throws, so
                // this falls back to the layout's current observer; if that is null, a message is
                // only passed to c.
                val aliveObserver = if (viewTreeObserver.isAlive) viewTreeObserver else layout.viewTreeObserver
                aliveObserver?.removeOnGlobalLayoutListener(this) ?: run {
                    MaskableFrameLayout.c("GlobalLayoutListener not removed as ViewTreeObserver is not valid")
                }
                layout.e(layout.d(layout.b))
            }
            else -> {
                val view = source as View
                // Detached first, because requestLayout below starts another layout pass that
                // would otherwise call this listener again.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this)

                val autoText = view.findViewById<View>(com.elsadex.instaxsquarelink.R.id.textView) as AutoResizeTextView
                val frame = view.findViewById<FrameLayout>(com.elsadex.instaxsquarelink.R.id.text_resize_ll)

                var height = frame.getMeasuredHeight()
                var width = frame.getMeasuredWidth()

                val paddingSides = ((owner as TextOverlayManager).context.getResources()
                    .getDimension(2131166005) * 2).toInt()
                // Example: a minTextBoxSize of 100 and a 10px dimension give a floor of 120 for
                // both width and height.
                val minSizeWithPadding = TextOverlayManager.minTextBoxSize + paddingSides

                if (width < minSizeWithPadding) width = minSizeWithPadding
                if (height < minSizeWithPadding) height = minSizeWithPadding

                frame.layoutParams.height = height
                frame.layoutParams.width = width

                val originX = frame.getX()
                val originY = frame.getY()

                autoText.originalLayoutWidth = width
                autoText.originalLayoutHeight = height
                autoText.defaultRotation = 0f

                val pos: PointF = autoText.originalLayoutPosition
                pos.x = originX
                pos.y = originY

                autoText.adjustTextSize()
                frame.requestLayout()
            }
        }
    }
}
