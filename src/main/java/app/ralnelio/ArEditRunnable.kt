/*
 * A Runnable that performs one UI step of the AR edit screen, picked by the integer action given
 * at construction. Actions 0 and 3 hand off to the activity. Action 1 validates the image file and
 * starts the crop view. Actions 2 and 4 place views from measured sizes, so they only give
 * sensible positions after layout has run. Action 5 builds the frame picker list and action 6
 * restores the clear and default frames. Action 7 settles the crop bounds and posts action 8,
 * which like any other value blocks image touches.
 */
package app.ralnelio

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.Y_2
import androidx.recyclerview.widget.LinearLayoutManager
import app.ar.config.WeldevikRepository
import app.ar.editors.IconChangeHandler
import app.db.entity.FgIconEntity as FgIcon
import app.dispatch.PrintEditHelper
import app.imageeditor.ui.SelectableAdapter
import app.settings.AppHelper
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity

/**
 * Nothing happens on construction; the work runs only when run() is called, for example after
 * posting the instance to a Handler or a view.
 */
class ArEditRunnable(
    private val activity: ArEditScreenActivity,
    private val action: Int
) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                activity.requestCameraPermissions()
            }

            1 -> {
                // Load image and init cropper
                val imageUri = Uri.parse(activity.imageUrl)
                val options = BitmapFactory.Options()
                // With inJustDecodeBounds set, decodeFile reads only the image header and fills
                // outWidth and outHeight without allocating pixels, so the size check below costs
                // little.
                options.inJustDecodeBounds = true
                try {
                    // When the file cannot be decoded, BitmapFactory leaves outWidth and outHeight
                    // at -1 instead of throwing, so the bounds check below catches unreadable
                    // files as well.
                    BitmapFactory.decodeFile(imageUri?.path, options)
                } catch (e: Exception) {
                    activity.showLoadFailure(true)
                    return
                }

                // A zero or negative dimension means the decode failed, so the failure view is
                // shown and the crop view is never touched.
                if (options.outWidth <= 0 || options.outHeight <= 0) {
                    activity.showLoadFailure(true)
                    return
                }

                val cropView = activity.cardImageView
                val progressListener = Y_2(24)
                val handler = FilterPreviewCallback(activity)
                cropView.stateHolder = handler
                cropView.sourceUri = imageUri!!
                cropView.progressListener = progressListener
                cropView.startCropping(null, null)
            }

            2 -> {
                val coords = IntArray(2)
                // getLocationInWindow writes x into index 0 and y into index 1, in window
                // coordinates; only y is used.
                activity.viewBinding.anchorView.getLocationInWindow(coords)

                // Example: an anchor at window y 939 gives anchorY 500. A container measured 200
                // tall is then centred on it at y 400, with the half height taken by integer
                // division.
                val anchorY = coords[1] / 1.878f
                // Position container on y-axis
                activity.viewBinding.containerLayout.y =
                    anchorY - activity.viewBinding.containerLayout.measuredHeight / 2
                // Position seekbar on x-axis
                val seekbarX =
                    (0.4345 * activity.viewBinding.qrImage.measuredWidth + (activity.viewBinding.cardView.x + activity.viewBinding.cardView.width / 2)).toFloat() -
                            activity.viewBinding.verticalSeekbar.measuredWidth / 2

                // The seek bar is centred on a point right of the card's centre by 0.4345 of the
                // QR image width. With card x 100 and width 600 the centre is 400; a QR width of
                // 400 adds 173.8; a bar 40 wide subtracts 20, giving x 553.8.
                activity.viewBinding.verticalSeekbar.x = seekbarX
                activity.viewBinding.verticalSeekbar.y = anchorY

                // Both views are made visible only after their positions are set in this same
                // pass.
                activity.viewBinding.containerLayout.visibility = View.VISIBLE
                activity.viewBinding.verticalSeekbar.visibility = View.VISIBLE
            }

            3 -> {
                activity.updateLayout()
            }

            4 -> {
                // Position sideButton relative to cardView
                val sideButton = activity.viewBinding.sideButton
                val cardView = activity.viewBinding.cardView

                // Button width drives both offsets. With the card at (50, 200) and a button 80
                // wide, the button goes to (98, 160).
                val offsetX = cardView.x + (sideButton.measuredWidth * 0.6f)
                val offsetY = cardView.y - (sideButton.measuredWidth * 0.5f)

                activity.viewBinding.sideButton.x = offsetX
                activity.viewBinding.sideButton.y = offsetY
            }

            5 -> {
                // Load available frames
                val editor = activity.threeDModelAndSketchEditor
                val cardWidth = activity.viewBinding.cardView.measuredWidth

                val selectCallback = ArEditActionDispatcher(activity, 11)
                val dispatcher = WeldevikRepository.dispatcher
                val availableItems = AppHelper.getPoolInstance().fgIcons

                // If no overlay has been chosen yet, the first pooled icon becomes the current
                // one, so the pool must not be empty.
                if (editor.overlayLayer == null) {
                    editor.overlayLayer = availableItems[0]
                }

                val currentFrame: FgIcon = editor.overlayLayer!!
                val context = editor.activity
                val isClearSelected = editor.isFrameVisible

                val changeCallback = IconChangeHandler(
                    editor,
                    cardWidth,
                    selectCallback
                )
                // The pooled list is cast to ArrayList here, so it must really be one at runtime
                // or this throws ClassCastException.
                val helperCallback = PrintEditHelper(changeCallback, 12, availableItems as ArrayList<FgIcon>, context)

                val adapter = SelectableAdapter(
                    availableItems,
                    R.layout.ar_icon_list_item,
                    helperCallback
                )

                // When isFrameVisible is true, every item is skipped and the adapter keeps its own
                // default selection. Otherwise the icon whose iconPath matches the current frame
                // is marked selected.
                for (item in availableItems) {
                    if (isClearSelected) {
                        continue
                    }
                    if (item.iconPath
                        == currentFrame.iconPath
                    ) {
                        adapter.selectedPosition = availableItems.indexOf(item)
                    }
                }

                val layoutManager = LinearLayoutManager(
                    activity, LinearLayoutManager.HORIZONTAL, false
                )
                val backdropBinding = editor.binding
                backdropBinding.optionsRecycler.layoutManager = layoutManager
                backdropBinding.optionsRecycler.adapter = adapter
            }

            6 -> {
                // Show default frame
                val editor = activity.threeDModelAndSketchEditor
                val cardWidth = activity.viewBinding.cardView.measuredWidth

                val manager = editor.previewLoader
                // The previous selection is dropped before the clear frame is added.
                // clearSelectionStyles runs whether or not a clear frame exists.
                manager.removeSelected()

                val clearFrame = editor.fallbackSource
                if (clearFrame != null) {
                    val clearFrameParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                    )
                    // The clear frame re-applies its own current percent before its view is
                    // attached to the container.
                    clearFrame.applyPercent(clearFrame.getPercent())
                    val clearFrameView = clearFrame.view
                    val frameContainer = manager.containerLayout
                    frameContainer.addView(
                        clearFrameView, clearFrameParams
                    )
                    frameContainer.requestLayout()

                    // Registering the frame in items and selectedItem lets the manager track it
                    // like the other overlays.
                    manager.items.add(
                        clearFrame
                    )
                    manager.selectedItem = clearFrame
                }

                manager.clearSelectionStyles()

                val defaultFrame = editor.defaultFrame
                if (defaultFrame != null) {
                    // When there is no default frame, selectedFrame keeps its previous value.
                    editor.selectedFrame = defaultFrame
                }
            }

            7 -> {
                val cropView = activity.cardImageView
                cropView.wrapCropBounds(true)

                val mainLooper = Looper.getMainLooper()
                // The Handler is bound to the main looper, so action 8 runs on the UI thread 800
                // ms later, whichever thread posted it.
                Handler(mainLooper).postDelayed(
                    ArEditRunnable(activity, 8),
                    800L
                )
            }

            else -> {
                // Reached for action 8, posted by action 7, and for any other value outside 0 to
                // 7.
                val cropView = activity.cardImageView
                cropView.setImageTouchBlocked(true)
            }
        }
    }
}
