// Stand-in for christophesmet's MaskableFrameLayout (com.christophesmet:android-maskable-layout, not served): a FrameLayout whose children are masked by a drawable.
package com.christophesmet.android.views.maskableframelayout

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import app.layout.GlobalLayoutListener

/**
 * Children are drawn first, then the mask bitmap is drawn over them with DST_IN, so only the parts
 * under the mask's opaque pixels stay visible. Without a mask the children draw unmasked.
 */
open class MaskableFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** The mask drawable. */
    @JvmField
    var b: Drawable? = null

    private var finalMask: Bitmap? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }

    init {
        setWillNotDraw(false)
    }

    fun setMask(drawable: Drawable?) {
        b = drawable
        if (measuredWidth > 0 && measuredHeight > 0) {
            e(d(drawable))
        } else {
            // Not measured yet: the mask is built on the first layout pass.
            viewTreeObserver.addOnGlobalLayoutListener(GlobalLayoutListener(this, viewTreeObserver))
        }
    }

    /** Renders the drawable at this view's size; null when there is no drawable or no size yet. */
    fun d(drawable: Drawable?): Bitmap? {
        if (drawable == null) return null
        val width = measuredWidth
        val height = measuredHeight
        if (width <= 0 || height <= 0) {
            c("Can't create a mask with height 0 or width 0. Or the layout has no children and is wrap content")
            return null
        }
        val mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(mask))
        return mask
    }

    /** Replaces the mask bitmap and redraws. */
    fun e(mask: Bitmap?) {
        finalMask?.recycle()
        finalMask = mask
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (b != null) e(d(b))
    }

    override fun dispatchDraw(canvas: Canvas) {
        val mask = finalMask
        if (mask == null) {
            super.dispatchDraw(canvas)
            return
        }
        val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        super.dispatchDraw(canvas)
        canvas.drawBitmap(mask, 0f, 0f, paint)
        canvas.restoreToCount(layer)
    }

    companion object {
        @JvmStatic
        fun c(message: String) {
            Log.d("MaskableFrameLayout", message)
        }
    }
}
