/*
 * Builds a print card by inflating simple_print_item, checking that a fixed set of child views
 * exists, and keeping several of them in a SimplePrintItemBinding. Six holder views are stacked
 * inside the image container: imageHolder, textViewHolder, imageMagnifierHolder, the guideline
 * view, qrCodeViewHolder and topLayer. topLayer carries a loading animation icon that setAnimating
 * starts and stops. Callers fill the holders through the getters. addQrCodeView places a QR image
 * whose size follows contentHolder's width. The companion sizes icons from that width and strips
 * child views recursively.
 */
package com.elsadex.instaxsquarelink.ui.customviews

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import app.ar.QrPosition
import app.attrs.AttrResourceIds
import com.elsadex.instaxsquarelink.R
import com.google.android.gms.internal.mlkit_vision_text_common.a_2
import com.dordato.text_editor.texteditor.components.GuidelineView
import app.bridge.BridgeRunnable as ViewRunnable
import databinding.SimplePrintItemBinding
import app.jalnetec.ui.UiUtils

class WeldevikCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : RelativeLayout(context, attrs) {

    lateinit var binding: SimplePrintItemBinding
    lateinit var imageMagnifierHolder: RelativeLayout
    lateinit var imageHolder: RelativeLayout
    lateinit var textViewHolder: RelativeLayout
    lateinit var squareCardLayout: ConstraintLayout
    lateinit var textEditGuidelineView: GuidelineView
    lateinit var topLayer: RelativeLayout
    var animationIcon: ImageView? = null
    lateinit var qrCodeViewHolder: RelativeLayout

    init {
        val array =
            context.obtainStyledAttributes(attrs, AttrResourceIds.DIVIDER_ATTRS, DEFAULT_VALUE, 0)
        // Attribute index 0 defaults to true, which centers the card vertically. False pins the
        // card to the parent's top.
        val addRuleCenterVerticalToCard =
            array.getBoolean(0, true)
        array.recycle()
        imageHolder = RelativeLayout(context)
        textViewHolder = RelativeLayout(context)
        imageMagnifierHolder = RelativeLayout(context)
        textEditGuidelineView = GuidelineView(context)
        topLayer = RelativeLayout(context)
        animationIcon = ImageView(context)
        qrCodeViewHolder = RelativeLayout(context)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is inflated without a parent, so the card gets its RelativeLayout params only
        // when they are assigned below.
        val rootView: View = inflater.inflate(R.layout.simple_print_item, null, false)
        // Views that are only checked for presence are not kept in the binding
        requireView(rootView, 2131362164) as ImageView
        val imageBottomArea = requireView(rootView, 2131362165)
        requireView(rootView, 2131362167) as ImageView
        val positionApproach = requireView(rootView, 2131362171)
        val imageContainer = requireView(rootView, 2131362230) as RelativeLayout
        requireView(rootView, 2131362495) as Guideline
        requireView(rootView, 2131362497) as Guideline
        requireView(rootView, 2131362509) as Guideline
        requireView(rootView, 2131362510) as Guideline
        requireView(rootView, 2131362511) as Guideline
        requireView(rootView, 2131362512) as Guideline
        requireView(rootView, 2131362517) as Guideline
        requireView(rootView, 2131362518) as Guideline
        requireView(rootView, 2131362519) as Guideline
        requireView(rootView, 2131362520) as Guideline
        // The inflated root must be a ConstraintLayout, otherwise this cast throws
        // ClassCastException.
        squareCardLayout = rootView as ConstraintLayout
        val frameTopView = requireView(rootView, 2131363262)
        val frameBottomView = requireView(rootView, 2131363276)
        val frameLeftView = requireView(rootView, 2131363277)
        val verticalVignetting = requireView(rootView, 2131363278)
        val horizontalVignetting = requireView(rootView, 2131363279)
        requireView(rootView, 2131363280) as Group
        binding = SimplePrintItemBinding()
        binding.cardBottomAreaView = imageBottomArea
        binding.cardTopAreaView = positionApproach
        binding.imageContainer = imageContainer
        binding.frameTopView = frameTopView
        binding.frameBottomView = frameBottomView
        binding.horizontalVignettingView = horizontalVignetting
        binding.frameLeftView = frameLeftView
        binding.verticalVignettingView = verticalVignetting
        // The card is added before its params are set. The params assigned later replace the
        // defaults from addView.
        addView(squareCardLayout)
        val squareCardLayoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        squareCardLayoutParams.setMargins(
            0,
            0,
            0,
            0
        )
        squareCardLayoutParams.addRule(CENTER_HORIZONTAL, TRUE)
        if (addRuleCenterVerticalToCard) {
            squareCardLayoutParams.addRule(CENTER_VERTICAL, TRUE)
        } else {
            squareCardLayoutParams.addRule(ALIGN_PARENT_TOP, TRUE)
        }
        squareCardLayout.layoutParams = squareCardLayoutParams
        val imageContainerLayoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        imageContainerLayoutParams.addRule(CENTER_HORIZONTAL, TRUE)
        // One LayoutParams instance is shared by all six holders, so changing its fields through
        // any one holder changes all of them.
        imageHolder.layoutParams = imageContainerLayoutParams
        textViewHolder.layoutParams = imageContainerLayoutParams
        imageMagnifierHolder.layoutParams = imageContainerLayoutParams
        textEditGuidelineView.layoutParams = imageContainerLayoutParams
        qrCodeViewHolder.layoutParams = imageContainerLayoutParams
        topLayer.layoutParams = imageContainerLayoutParams

        // The icon is square, with both sides taken from the same a_2.b result, and it is centered
        // inside topLayer.
        val lp = LayoutParams(a_2.b(40.0f, 1).toInt(), a_2.b(40.0f, 1).toInt())
        lp.addRule(CENTER_IN_PARENT)
        animationIcon?.layoutParams = lp

        // Add order sets drawing order: imageHolder is at the bottom and topLayer is last, so it
        // draws above the other holders.
        binding.imageContainer.addView(imageHolder)
        binding.imageContainer.addView(textViewHolder)
        binding.imageContainer.addView(imageMagnifierHolder)
        binding.imageContainer.addView(textEditGuidelineView)
        binding.imageContainer.addView(qrCodeViewHolder)
        binding.imageContainer.addView(topLayer)

        topLayer.addView(animationIcon)
        // The icon starts GONE. setAnimating(false) sets it INVISIBLE instead, so it then keeps
        // its space in the layout.
        animationIcon?.visibility = GONE
        animationIcon?.setBackgroundResource(R.drawable.image_loading_animation)

        imageHolder.isClickable = true
    }

    /**
     * Searches the inflated tree for the id. If the id is missing, it throws a
     * NullPointerException that names the resource.
     */
    private fun requireView(rootView: View, id: Int): View =
        UiUtils.findViewInTree(id, rootView)
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))

    fun addImageView(imageView: View) {
        // A view can have only one parent, so it is detached from any old parent first. Otherwise
        // addView throws IllegalStateException. The cast assumes the old parent is a ViewGroup.
        if (imageView.parent != null) (imageView.parent as ViewGroup).removeView(imageView)
        imageHolder.addView(imageView)
        // The runnable is queued on the view's message queue rather than run immediately.
        imageView.post(ViewRunnable(imageView, 0))
    }

    /**
     * @param running when false, stop animation and hide the imageView
     */
    fun setAnimating(running: Boolean) {
        // Nothing happens when animationIcon is null.
        animationIcon?.run {
            if (running) {
                (background as AnimationDrawable?)?.start()
                visibility = VISIBLE
            } else {
                (background as AnimationDrawable?)?.stop()
                visibility = INVISIBLE
            }
        }
    }

    val cardHeight: Int
        get() = squareCardLayout.height
    val cardTopPosition: Int
        get() {
            // The margins were set to 0 in init, so this equals top unless the params are changed
            // elsewhere.
            val squareCardLayoutParams = squareCardLayout.layoutParams as LayoutParams
            return squareCardLayout.top + squareCardLayoutParams.topMargin
        }
    val cardView: View
        get() = squareCardLayout
    val cardViewBottomView: View
        get() = binding!!.cardBottomAreaView
    val cardViewTopView: View
        get() = binding!!.cardTopAreaView
    val contentHolder: RelativeLayout
        get() = imageHolder
    val fGIconsLayout: RelativeLayout
        get() = textViewHolder
    /**
     * Measured sizes read as 0 until the first measure pass has run.
     */
    val horizontalVignettingInPixels: Int
        get() = binding!!.horizontalVignettingView.measuredWidth
    val imageAreaBottomYPosition: Int
        get() {
            // Uses screen coordinates, so a holder whose top is at y=300 with height 900 returns
            // 1200.
            val imageContainerPosition = intArrayOf(0, 0)
            imageHolder.getLocationOnScreen(imageContainerPosition)
            return imageContainerPosition[1] + imageHolder.height
        }
    val imageMagnifierLayout: RelativeLayout
        get() = imageMagnifierHolder
    val qRCodeViewHolder: RelativeLayout
        get() = qrCodeViewHolder
    val textContainerLayout: RelativeLayout
        get() = textViewHolder
    val textGuidelineView: GuidelineView
        get() = textEditGuidelineView
    val verticalVignettingInPixels: Int
        get() = binding!!.verticalVignettingView.measuredHeight

    /**
     * The width of imageHolder is used as the card side for icon sizing. It is 0 before the first
     * measure.
     */
    private val innerCardSideLength: Int
        get() = contentHolder.measuredWidth

    /**
     * The QR code of an AR print: view qrCode in the QR holder, at [position] (its corner for NONE),
     * sized to the card's side whenever the card's width changes.
     */
    fun addQrCodeView(position: QrPosition?) {
        // Each call adds another QR view, and every one of them has the same id.
        val qrCode = ImageView(context)
        qrCode.id = R.id.qrCode
        qrCodeViewHolder.addView(qrCode)
        // Each position pairs an edge with centering on the other axis. null and every other value
        // fall to the bottom-right corner.
        val rules = when (position) {
            QrPosition.TOP -> ALIGN_PARENT_TOP to CENTER_HORIZONTAL
            QrPosition.BOTTOM -> ALIGN_PARENT_BOTTOM to CENTER_HORIZONTAL
            QrPosition.LEFT -> ALIGN_PARENT_LEFT to CENTER_VERTICAL
            QrPosition.RIGHT -> ALIGN_PARENT_RIGHT to CENTER_VERTICAL
            else -> ALIGN_PARENT_BOTTOM to ALIGN_PARENT_RIGHT
        }
        applyIconLayout(this, qrCode, rules.first, rules.second)
        // Layout is recomputed only when the width changes, and height-only changes are ignored.
        // Each call registers one more listener.
        contentHolder.addOnLayoutChangeListener { _, left, _, right, _, oldLeft, _, oldRight, _ ->
            if (right - left != oldRight - oldLeft) applyIconLayout(this, qrCode, rules.first, rules.second)
        }
    }

    fun setPositionAdjustCallback(callback: () -> Unit) {
        // The callback is not used.
    }

    companion object {
        const val DEFAULT_VALUE = 0
        fun applyIconLayout(
            context: WeldevikCardView,
            icon: ImageView,
            mainLayoutAlignRule: Int,
            secondaryAlignRule: Int
        ) {
            // For a side of 1000 px, the icon is 225 x 225. The margin is truncated to 27 before
            // scaling, so at density 2.0 it becomes 54 px.
            val innerCardSideLength: Int = context.innerCardSideLength
            val lp = LayoutParams(
                (innerCardSideLength * 0.225).toInt(),
                (innerCardSideLength * 0.225).toInt()
            )
            val distanceFromParent =
                ((innerCardSideLength * 0.0275).toInt() * Resources.getSystem().displayMetrics.density).toInt()
            lp.setMargins(distanceFromParent, distanceFromParent, distanceFromParent, distanceFromParent)
            lp.addRule(mainLayoutAlignRule, TRUE)
            lp.addRule(secondaryAlignRule, TRUE)
            icon.layoutParams = lp
        }

        /**
         * Non-ViewGroup children are removed. AdapterView children are removed whole, because
         * AdapterView does not support removeView, which the recursion would call on it. Other
         * ViewGroups are kept, and the method recurses into them.
         */
        fun clearChildViews(viewGroup: ViewGroup) {
            var i = 0
            // A removed child shifts the following ones down, so the index only advances past kept children
            while (i < viewGroup.childCount) {
                val view: View = viewGroup.getChildAt(i)
                if (view is ViewGroup) {
                    if (view is AdapterView<*>) {
                        viewGroup.removeView(view)
                        continue
                    }
                    clearChildViews(view)
                    i++
                } else {
                    viewGroup.removeView(view)
                }
            }
        }
    }
}
