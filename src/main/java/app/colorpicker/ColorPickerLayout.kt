/*
 * Shows a draggable magnifier over a bitmap: a small container holding a loupe image and a
 * ColorCircleView sits in a dock, and touches on the dock move it. After a move, sampleColor reads
 * the bitmap pixel under the container's center, stores it as selectedColor and reports it to
 * listener. onDraw then fills a circle at that center with the bitmap enlarged five times. The
 * width setter builds the views and the shader, so height and bitmap must be assigned before
 * width.
 */
package app.colorpicker

import com.elsadex.instaxsquarelink.R
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.Shader
import android.support.v4.media.a_2
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import app.print.BaseScreenActivity

class ColorPickerLayout(context: BaseScreenActivity) : RelativeLayout(context, null, 0), View.OnTouchListener {
    var imageView : ImageView? = null
    private var circleView: ColorCircleView? = null
    var container: FrameLayout? = null
    private var pickerWidth: Float = 0f
    private var pickerHeight: Float = 0f
    var listener: ActivityRunnable? = null
    private var parentView: View? = null
    private var center = PointF()
    private var shader: BitmapShader? = null
    private val matrix = Matrix()
    private val paint = Paint()
    var selectedColor: String = "#ffffff"
    private var touchMode = ActivityAction.NONE
    var scale = 1.0f
    /**
     * While true, dragLayout does not sample; a direct sampleColor call clears it and updates
     * selectedColor without notifying listener.
     */
    private var skipNext = true

    fun sampleColor() {
        // The sampling point is the container's position plus half its layoutParams size, e.g. x
        // 40 and width 140 give center.x 110.
        val h = container ?: return

        PointF().also {center = it}.apply {
            x = h.x + h.layoutParams.width/2.0f
            y = h.y + h.layoutParams.height/2.0f
        }

        bitmap?.apply {
            // Bounds exclude 0, so a center on the bitmap's top or left edge is not sampled and
            // selectedColor keeps its old value.
            if(center.x < this.width && center.y < this.height && center.x > 0 && center.y > 0) {
                var newColor:String? = null
                try {
                    val newPixel = this.getPixel(center.x.toInt(), center.y.toInt())
                    // Color.argb takes alpha first, so blue lands in the alpha byte and the mask
                    // drops it: pixel 0xFF112233 gives 0x33112233, masked to 0x112233, formatted
                    // "#112233".
                    newColor = String.format(
                        "#%06X",
                        0xFFFFFF and Color.argb(
                            Color.blue(newPixel),
                            Color.red(newPixel),
                            Color.green(newPixel),
                            Color.blue(newPixel)
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                newColor?.apply {
                    selectedColor = this

                    if(skipNext) {
                        skipNext = false
                    } else {
                        listener?.onColorSelected(this)
                    }
                }
            }
        }

        // Both are rebuilt in onDraw, which the invalidate below triggers together with a redraw
        // of the ring.
        paint.reset()
        matrix.reset()

        this.invalidate()
        circleView?.invalidate()
    }

    /**
     * When scaled, an axis moves only while the raw screen coordinate lies inside the view's
     * visible rectangle.
     */
    fun dragLayout(view: View, event: MotionEvent) {
        val h = container ?: return
        if (scale == 1f) {
            moveX(view, event, h)
            moveY(view, event, h)

        } else {
            val rect = Rect().also {view.getGlobalVisibleRect(it)}
            if (event.rawX >= rect.left && event.rawX <= rect.right)
                moveX(view, event, h)

            if (event.rawY >= rect.top && event.rawY <= rect.bottom)
                moveY(view, event, h)
        }

        if(!skipNext) sampleColor()
    }

    fun applyScale(newScale: Float) {
        scale = newScale

        container?.apply {
            scaleX = scale
            scaleY= scale
        }

        // Drags after a scale change stop sampling until sampleColor is called directly.
        skipNext = true

        container?.apply { a_2.r(this) }

        if (scale == 1f)
            container?.apply { a_2.i(this, TemplateItem(this, this@ColorPickerLayout)) }
        else {
            container?.apply {
                y = 0f
                x = 0f

                a_2.i(this, TemplateItem(this@ColorPickerLayout, this))
            }
        }
    }

    /**
     * Each assignment builds a new dock sized from pickerHeight and the new width, holding the
     * container with the image and ring.
     */
    var width : Float
        get() = pickerWidth
        set(value){
            pickerWidth = value

            setWillNotDraw(false)

            container = FrameLayout(context)
            circleView = ColorCircleView(this, context)
            imageView = ImageView(context)

            val frameLayoutParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

            FrameLayout(context).also { dockGlassContainer ->
                dockGlassContainer.layoutParams = FrameLayout.LayoutParams(pickerWidth.toInt(), pickerHeight.toInt())
                container?.apply {
                    layoutParams = FrameLayout.LayoutParams(a_2.j(70f), a_2.j(70f))
                    circleView?.layoutParams = frameLayoutParams
                    imageView?.apply {
                        layoutParams = frameLayoutParams
                        setImageResource(R.drawable.loop_color_picker)
                    }

                    this@ColorPickerLayout.addView(dockGlassContainer)

                    dockGlassContainer.addView(container)

                    container?.apply {
                        // This height is the class's Float property, so the container sits
                        // pickerHeight minus its own height and a margin from the top.
                        y = this@ColorPickerLayout.height - a_2.j(16f) - layoutParams.height
                        x = a_2.j(16f).toFloat()

                        addView(imageView)
                        addView(circleView)

                        // The shader is made only here; a bitmap assigned later is sampled but not
                        // magnified until width is set again.
                        shader = if (bitmap === null) null
                        else BitmapShader(bitmap!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

                        (parent as View).apply {
                            setOnTouchListener(this@ColorPickerLayout)
                        }
                    }

                }


            }
        }

    var height : Float
        get() = pickerHeight
        set(value) {
            pickerHeight = value
        }

    var bitmap : Bitmap? = null
        set(value) {
            field = value
            invalidate()
        }



    fun setParentView(scrollParentView: View) {
        parentView = scrollParentView
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        paint.apply {
            try {
                reset()
                shader = this@ColorPickerLayout.shader
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
        }

        matrix.apply {
            try {
                reset()
                // Scaling by 5 about the center keeps the pixel under it fixed and enlarges its
                // neighbors; with no bitmap the shader is null, the next call throws and the catch
                // leaves the circle undrawn.
                postScale(5f, 5f, this@ColorPickerLayout.center.x, this@ColorPickerLayout.center.y)
                paint.shader.setLocalMatrix(matrix)
                canvas.apply {
                    drawCircle(this@ColorPickerLayout.center.x, this@ColorPickerLayout.center.y, a_2.j(32f).toFloat() * scale, paint)

                    imageView?.bringToFront()
                }
            } catch(e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns true for every event so the dock keeps the gesture; after ZOOM or a pointer lift,
     * MOVE stops dragging until a new ACTION_DOWN.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val touchAction = ActivityAction.DRAG
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                touchMode = touchAction
                view.x - event.rawX
                view.y - event.rawY
                dragLayout(view, event)
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                if (a_2.y(event) > 10f) {
                    touchMode = ActivityAction.ZOOM
                }
            }

            MotionEvent.ACTION_POINTER_UP,
            MotionEvent.ACTION_UP -> {
                touchMode = ActivityAction.NONE
            }

            MotionEvent.ACTION_MOVE -> {
                if (touchMode == touchAction) {
                    dragLayout(view, event)
                }
            }
        }
        return true
    }

    private fun moveX(
        view: View,
        event: MotionEvent,
        dragWindow: FrameLayout
    ) {
        // Centers the container on the touch: touch x 200 with container width 140 gives x 130.
        if (event.x.toInt() in 0..view.measuredWidth) {
            dragWindow.apply {
                this.x = event.x - this.measuredWidth/2.0f
            }
        }
    }

    private fun moveY(
        view: View,
        event: MotionEvent,
        dragWindow: FrameLayout
    ) {
        if (event.y.toInt() in 0..view.measuredHeight) {
            dragWindow.apply {
                this.y = event.y - this.measuredHeight/2.0f
            }
        }
    }

    companion object {
        val baseValue : Int = 0

        init {
            a_2.j(60f)
            a_2.j(90f)
            a_2.j(140f)
            a_2.j(600f)
        }
    }
}
