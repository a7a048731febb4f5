/*
 * Adds icon overlays to a RelativeLayout, keeps them in items and tracks one selectedItem. addIcon
 * inflates an icon view, loads its bitmap from a file path and gives infoControls the shared
 * DragTouchListener and the image a TouchGestureHandler. It then selects the new item and
 * registers global layout listeners that receive the view, resId, item and scale. The touch fields
 * below are written and read by DragTouchListener, so a single gesture state serves every icon.
 * The remaining methods clear selection looks, deselect, or remove the selected item.
 */
package app.overlay

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.colorpicker.LayoutCallback
import app.crop.ViewActionFunction
import app.dispatch.ActionDispatcher
import app.dispatch.Dispatcher
import app.gesture2.TouchGestureHandler
import app.imageeditor.ui.ActionCallbackDispatcher
import app.listeners.MultiActionClickListener
import app.print.BaseScreenActivity

class IconLayoutManager(
    activity: BaseScreenActivity,
    containerLayout: RelativeLayout,
    sizeListener: SelectionCallback
) {
    val items: ArrayList<IconItem> = ArrayList()
    var selectedItem: IconItem? = null
    val containerLayout: RelativeLayout
    val activity: BaseScreenActivity
    var dimmed: Boolean = false
    val inflater: LayoutInflater

    // gesture handling state
    var touchStartX: Float = 0f
    var touchStartY: Float = 0f
    var touchMode: GestureMode = GestureMode.NONE
    @JvmField
    val padding: Int
    @JvmField
    val sizeListener: SelectionCallback
    @JvmField
    var activePointerId: Int = 0
    val touchListener: DragTouchListener

    init {
        this.activity = activity
        this.containerLayout = containerLayout
        this.sizeListener = sizeListener
        this.inflater = activity.getSystemService("layout_inflater") as LayoutInflater
        touchListener = DragTouchListener(this)
        
        // Twice a dimension resource; DragTouchListener adds it to both the minimum and the
        // maximum size limit.
        this.padding = (activity.getResources().getDimension(2131166005) * 2).toInt()
    }

    fun addIcon(iconPath: String, resId: Int, angle: Int?, scale: Int): IconItem {
        // Inflated with a null parent, so the view takes the RelativeLayout.LayoutParams(-1, -1),
        // MATCH_PARENT on both axes, given at addView.
        val iconView = inflater.inflate(2131558589, null)
        iconView.setId(View.generateViewId())

        val imageView: ImageView = iconView.findViewById(2131362606)
        val mainControls: LinearLayout = iconView.findViewById(2131362268)
        val selectionFrame: FrameLayout = iconView.findViewById(2131362552)

        val infoControls: LinearLayout = iconView.findViewById(2131362408)
        val iconContainer: FrameLayout = iconView.findViewById(2131362553)

        // set selected
        selectionFrame.setTag(true)

        // set listeners
        mainControls.setOnClickListener(MultiActionClickListener(this, iconView, 11))

        // load image from the icon path
        imageView.setImageBitmap(BitmapFactory.decodeFile(iconPath))

        infoControls.setOnTouchListener(touchListener)

        val icon = IconItem(this.activity, iconView, iconPath, resId, angle)

        val iconContainerRef = iconView.findViewById<View>(2131362553)
        bindTouchHandlers(iconView, iconContainerRef, icon)

        val layoutParams = RelativeLayout.LayoutParams(-1, -1)
        containerLayout.addView(iconView, layoutParams)
        // Added invisible; ImageHistoryStatus gets the view, this manager, resId and the item on
        // the view's next global layout.
        iconView.setVisibility(View.INVISIBLE)
        iconView.getViewTreeObserver().addOnGlobalLayoutListener(
            ImageHistoryStatus(
                iconView,
                this,
                resId,
                icon
            )
        )
        containerLayout.requestLayout()

        items.add(icon)
        selectedItem = icon

        // When dimmed, both images of every item, the new one included, are scaled to half size.
        if (dimmed) {
            dimmed = true
            items.forEach { item ->
                val icon: ImageView =
                    item.view.findViewById(2131362572)
                val dimImg = item.view.findViewById<ImageView>(
                    2131362578
                )

                icon.setScaleX(0.5f)
                icon.setScaleY(0.5f)
                dimImg.setScaleX(0.5f)
                dimImg.setScaleY(0.5f)
            }
        }

        // scale and the container go into ViewActionFunction, which LayoutCallback receives as a
        // global layout listener on the container, so it runs after measurement.
        val r = ViewActionFunction(scale, iconContainer)
        iconContainer.getViewTreeObserver().addOnGlobalLayoutListener(
            LayoutCallback(iconContainer, r, 1)
        )
        return icon
    }

    fun bindTouchHandlers(
        outer: View,
        centerContent: View,
        item: IconItem
    ) {
        val imageView: ImageView = centerContent.findViewById(2131362606)

        val oldCallback = TouchGestureHandler.sCurrentCallback
        val handler = TouchGestureHandler(containerLayout, activity)
        handler.targetView = centerContent
        handler.uiHandler = Dispatcher(
            this,
            item,
            11
        )
        // Overwrites the single static sCurrentCallback, so after several addIcon calls it refers
        // to the newest icon's outer view.
        TouchGestureHandler.sCurrentCallback = ActionDispatcher(
            this,
            11,
            outer,
            false
        )

        imageView.setOnTouchListener(handler)
    }

    /**
     * Hides the selected item's controls, then replaces its image's touch listener with a
     * TemplateItem wrapping an ActionCallbackDispatcher; with nothing selected, only the reset to
     * null happens.
     */
    fun deselect() {
        if (selectedItem != null) {
            IconItem.Companion.applySelection(selectedItem!!.view, false)
        }

        val selected = selectedItem
        if (selected != null) {
            val cb = ActionCallbackDispatcher(this, 7)

            selected.view.findViewById<ImageView>(
                2131362606
            ).setOnTouchListener(TemplateItem(cb, selected, 0))
        }

        selectedItem = null
    }

    /**
     * Removes the selection look from all items without changing selectedItem or items;
     * infoControls are also made unclickable.
     */
    fun clearSelectionStyles() {
        for (item in items) {
            val menu = item.view.findViewById<View>(2131362408) as LinearLayout
            val view = item.view
            val container = view.findViewById<FrameLayout>(2131362552)
            container.setBackground(null)
            view.findViewById<ImageView>(
                2131362572
            ).setVisibility(View.GONE)
            menu.setVisibility(View.GONE)
            menu.setClickable(false)
        }
    }

    /**
     * The view leaves both the container and items before onItemRemoved runs, so the listener sees
     * the updated state; with nothing selected this does nothing.
     */
    fun removeSelected() {
        val selected = selectedItem
        if (selected == null) return
        val v = selected.view
        containerLayout.removeView(v)
        items.remove(selected)
        selectedItem = null
        sizeListener.onItemRemoved()
    }

    companion object {
        /**
         * Computed once when the class is initialised and shared by every manager, IconItem and
         * DragTouchListener.
         */
        @JvmField
        val minSizePx: Int = com.google.android.gms.internal.mlkit_vision_text_common.a_2.b(60.0f, 1).toInt()
        @JvmField
        val mediumSizePx: Int = com.google.android.gms.internal.mlkit_vision_text_common.a_2.b(90.0f, 1).toInt()
        @JvmField
        val largePx: Int = com.google.android.gms.internal.mlkit_vision_text_common.a_2.b(140.0f, 1).toInt()
        @JvmField
        val maxSizePx: Int = com.google.android.gms.internal.mlkit_vision_text_common.a_2.b(600.0f, 1).toInt()
    }
}
