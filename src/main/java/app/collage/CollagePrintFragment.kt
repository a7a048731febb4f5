/*
 * Builds a photo collage from a layout chosen out of a JSON asset list, lets the user fill each
 * cell with a picked photo and edit it, and renders the result to image files for printing or for
 * a network preview. onCreateView reads the arguments, loads the frame list and builds the
 * container, then posts changeLayout, which inflates the chosen layout and wires every cell
 * through setupImageViews. A picked photo travels openImagePicker → onActivityResult →
 * imageEntries and imageStates → rotateImageToFit, which starts the cell's crop. The editor
 * callbacks (filter, colour, rotation, zoom) act on selectedImageView and record their values in
 * imageStates. setupEditor draws the collage and its text layer to files, then hands the cells one
 * by one to loadImageAt.
 */
package app.collage

import app.print.BaseEditFragmentListener
import com.elsadex.instaxsquarelink.ui.imagepicker.ImageAndVideoSelectionActivity
import app.jalnetec.display.PrintMode
import app.preview.PrintTypeInfo
import app.imaging.CameraImageHelper
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import androidx.constraintlayout.widget.ConstraintLayout
import app.animation.AnimationHelper
import app.bridge.DelegatingHandler
import app.colorpicker.LayoutCallback
import com.bumptech.glide.Glide
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.model.CollagePrintModel
import com.elsadex.instaxsquarelink.model.PrintedImageData
import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView
import com.elsadex.instaxsquarelink.ui.customviews.WeldevikCardView
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import app.common.DeviceAddress
import app.crop.DispatchAction
import app.dispatch.ActionDispatcher
import app.dispatch.BackgroundFilterEditor
import exif.ExifInputStreamReader
import app.imageeditor.ui.CancelClickListener
import app.imageeditor.ui.ContentLayoutInitializer
import app.imageeditor.ui.PrintCallback as EditorCallback
import app.imageeditor.ui.ImageEditorTask
import app.imageeditor.ui.PrintImageHandler
import java.io.FileNotFoundException
import java.io.IOException
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min
import org.json.JSONArray
import app.print.BaseEditFragment
import app.jalnetec.state.DialogUtils
import app.jalnetec.state.FilterMode
import app.jalnetec.ui.UiUtils

/**
 * Collage editing screen hosted by the image editor; the host listener is cast to
 * ImageEditorActivity in several places, so it must be one.
 */
class CollagePrintFragment : BaseEditFragment() {
    /**
     * Cell that the next picked photo goes into; openImagePicker sets it, and so does
     * setupImageViews for the passed-in network image. onActivityResult reads it.
     */
    var firstImageView: CustomImageView? = null
    /**
     * Used only in network mode on layout 0: the first photo's EXIF orientation is stored here and
     * written into every later photo's file by rotateImageToFit.
     */
    private var exifOrientation: Int? = null

    /**
     * Mirrors the flag last passed to onToggled.
     */
    var hasPendingEdit = false
    /**
     * Cell that the edit callbacks act on. When it is null, those callbacks do nothing, apart from
     * applyColorMatrix, which still invokes its render callback.
     */
    var selectedImageView: CustomImageView? = null
    /**
     * Root of the currently inflated layout. It is set only by the delayed changeLayout, so
     * readers check isInitialized first.
     */
    lateinit var collageView: LinearLayout
    lateinit var weldevikCardView: WeldevikCardView
    /**
     * Index into layoutModels. In network mode updateMargins reads it shifted down by one.
     */
    var layoutIndex = 0
    /**
     * Set to true on every onActivityResult and when the network file path is read, whether or not
     * a photo was placed.
     */
    var imageLoaded = false
    /**
     * Taken from the "value" argument. It selects the networkCollagePrint frame list and the
     * single-photo handling of layout 0.
     */
    var networkMode = false
    /**
     * Cells of the current layout in depth-first child order. loadImageAt indexes into it, and it
     * is cleared on every layout change.
     */
    val imageViews = ArrayList<View>()
    /**
     * Parsed frame list. Each entry's layoutFile names the layout resource that changeLayout
     * inflates.
     */
    private var layoutModels: ArrayList<CollagePrintModel>? = null
    /**
     * Addresses of the picked photos. Each one is inserted at its cell's tagValue when that index
     * exists and appended at the end otherwise. The list is not cleared on a layout change.
     */
    val imageEntries: ArrayList<DeviceAddress> = ArrayList()
    /**
     * Current state of the gaps between cells. changeLayout reapplies it after every inflation.
     */
    var spacesVisible = true

    /**
     * Per-cell edit state, keyed by the cell view. It is cleared in changeLayout because the views
     * themselves are replaced.
     */
    val imageStates = mutableMapOf<CustomImageView, ImageDetails>()
    /**
     * Makes the passed-in network image go into the first cell only once per fragment, however
     * often layout 0 is rebuilt.
     */
    private var firstLoad = true

    /**
     * Created in onCreateView; its payload is the WeldevikCardView that holds the collage, the
     * text layer and the snapshot view.
     */
    lateinit var binding: ActionDispatcher

    /**
     * Holds the current layout as its only child. Its measured size drives the spacing and the
     * size of the rendered bitmap.
     */
    lateinit var collageViewContainer: LinearLayout

    /**
     * Shows a rendered snapshot of the collage while setupEditor crops the cells.
     */
    lateinit var freezedImageView: ImageView


    // State and calls the editor's click handlers and tasks use.
    var isFrozen = false
    val selectedItem: CustomImageView? get() = selectedImageView
    val printCallback: BaseEditFragmentListener? get() = listener
    val cardView: WeldevikCardView get() = weldevikCardView
    /** Sent with a network print as its isBorderVisible: whether the spaces between the cells show. */
    val printOption: Boolean get() = spacesVisible

    /** Opens the photo picker for cell view; the picked photo comes back in onActivityResult. */
    fun openImagePicker(view: CustomImageView) {
        // Remembered so that onActivityResult knows which cell the result belongs to.
        firstImageView = view
        val configuration = CameraImageHelper.createPrintConfig(requireContext(), null, 3)
        // Gives the picker the collage mode, the layout index and the number of cells in the
        // current layout.
        val printTypeInfo = PrintTypeInfo(PrintMode.COLLAGE, null, layoutIndex, imageViews.size)
        // The request code 1001 must match the check in onActivityResult, or the result is
        // ignored.
        startActivityForResult(
            Intent(activity, ImageAndVideoSelectionActivity::class.java).apply {
                putExtras(Bundle().apply { putSerializable("configuration", configuration) })
                putExtra("paramPrintTypeInfo", printTypeInfo)
                putExtra("paramIsForResult", true)
            },
            1001
        )
    }

    /** The cell's close control: its photo is taken out of the collage. */
    fun handleImageAction(view: CustomImageView) = removeImage(view)

    /** Blocks (or frees) the touches of every cell, e.g. while the collage is frozen. */
    fun lockControls(locked: Boolean) {
        // The safe cast skips any entry that is not a cell.
        for (cell in imageViews) {
            (cell as? CustomImageView)?.setImageTouchBlocked(locked)
        }
    }

    /** Shows or hides the spaces between the cells and fits the crops to the new cell sizes. */
    fun setSpacesShown(collageView: LinearLayout, showSpaces: Boolean) {
        // The gaps change first and the crops are refitted afterwards. notifyCropSizes applies its
        // work 400 ms later, by which time the views have been laid out again.
        setSpaceVisibility(collageView, showSpaces)
        notifyCropSizes(collageView, showSpaces)
    }

    // Only the edges of a cell that touch the outer frame get spacing.
    fun updateMargins() {
        // Nothing is laid out before the first delayed changeLayout, so there is nothing to pad
        // yet.
        if (!this::collageView.isInitialized) return

        // Spacing is 3.4% of the container on each axis; for example, a 1000×1200 container gives
        // 34 px horizontally and 40 px vertically.
        val verticalSpacing = (collageViewContainer.measuredHeight * 0.034f).toInt()
        val horizontalSpacing = (collageViewContainer.measuredWidth * 0.034f).toInt()
        // Network layouts are offset by one: network index 1 uses the margin set of index 0.
        // Network index 0 becomes −1, falls to else, and gets no margins.
        val index = if (networkMode) layoutIndex - 1 else layoutIndex

        // Each case names the cells of one layout by view id and flags the edges that lie on the
        // outer frame. Edges that are not flagged are set to 0, not left as they were.
        when (index) {
            // Two cells stacked: the upper one touches the left, top and right edges, and the
            // lower one the left, right and bottom edges.
            0 -> {
                applyPadding(
                    horizontalSpacing, verticalSpacing, this, 2131362561,
                    left = true, top = true, right = true
                )
                applyPadding(
                    horizontalSpacing, verticalSpacing, this, 2131362562,
                    left = true, right = true, bottom = true
                )
            }

            // Two cells side by side: the left one touches the top, left and bottom edges, and the
            // right one the top, right and bottom edges.
            1 -> {
                applyPadding(
                    horizontalSpacing, verticalSpacing, this, 2131362561,
                    left = true, top = true, bottom = true
                )
                applyPadding(
                    horizontalSpacing, verticalSpacing, this, 2131362562,
                    top = true, right = true, bottom = true
                )
            }

            2 -> {
                applyPadding(
                    horizontalSpacing, verticalSpacing, this, 2131362561,
                    left = true, top = true, right = true
                )
                applyPadding(
                    horizontalSpacing, verticalSpacing, this, 2131362562,
                    left = true, right = true, bottom = true
                )
            }

            3 -> {
                applyPadding(
                    horizontalSpacing, verticalSpacing, this, 2131362561,
                    left = true, top = true, bottom = true
                )
                applyPadding(
                    horizontalSpacing, verticalSpacing, this, 2131362562,
                    top = true, right = true, bottom = true
                )
            }

            // Three cells stacked; the middle one touches only the left and right edges.
            4 -> {
                applyPadding(
                    horizontalSpacing, verticalSpacing, this, 2131362561,
                    left = true, top = true, right = true
                )
                applyPadding(
                    horizontalSpacing, verticalSpacing, this, 2131362562,
                    left = true, right = true
                )
                applyPadding(
                    horizontalSpacing, verticalSpacing, this, 2131362563,
                    left = true, right = true, bottom = true
                )
            }

            // Three cells side by side; the middle one touches only the top and bottom edges.
            5 -> {
                applyPadding(
                    horizontalSpacing, verticalSpacing, this, 2131362561,
                    left = true, top = true, bottom = true
                )
                applyPadding(
                    horizontalSpacing, verticalSpacing, this, 2131362562,
                    top = true, bottom = true
                )
                applyPadding(
                    horizontalSpacing, verticalSpacing, this, 2131362563,
                    top = true, right = true, bottom = true
                )
            }

            // One cell across the top, with two cells below it that each touch one side and the
            // bottom.
            6 -> {
                applyPadding(
                    horizontalSpacing, verticalSpacing, this, 2131362561,
                    left = true, top = true, right = true
                )
                applyPadding(
                    horizontalSpacing, verticalSpacing, this, 2131362562,
                    left = true, bottom = true
                )
                applyPadding(
                    horizontalSpacing, verticalSpacing, this, 2131362563,
                    right = true, bottom = true
                )
            }

            // Two cells across the top, with one cell below them spanning the left, right and
            // bottom edges.
            7 -> {
                applyPadding(
                    horizontalSpacing, verticalSpacing, this, 2131362561,
                    left = true, top = true
                )
                applyPadding(
                    horizontalSpacing, verticalSpacing, this, 2131362562,
                    top = true, right = true
                )
                applyPadding(
                    horizontalSpacing, verticalSpacing, this, 2131362563,
                    left = true, right = true, bottom = true
                )
            }

            // Four cells in a two-by-two grid; each corner cell touches exactly two edges.
            8 -> {
                applyPadding(
                    horizontalSpacing, verticalSpacing, this, 2131362561,
                    left = true, top = true
                )
                applyPadding(
                    horizontalSpacing, verticalSpacing, this, 2131362562,
                    top = true, right = true
                )
                applyPadding(
                    horizontalSpacing, verticalSpacing, this, 2131362563,
                    left = true, bottom = true
                )
                applyPadding(
                    horizontalSpacing, verticalSpacing, this, 2131362564,
                    right = true, bottom = true
                )
            }

            9 -> {
                applyPadding(
                    horizontalSpacing, verticalSpacing, this,
                    2131362561, left = true, top = true
                )

                applyPadding(
                    horizontalSpacing, verticalSpacing, this,
                    2131362562, top = true, right = true
                )

                applyPadding(
                    horizontalSpacing, verticalSpacing, this,
                    2131362563, left = true, bottom = true
                )

                applyPadding(
                    horizontalSpacing, verticalSpacing, this,
                    2131362564, right = true, bottom = true
                )
            }

            10 -> {
                applyPadding(
                    horizontalSpacing, verticalSpacing, this,
                    2131362561, left = true, top = true
                )
                applyPadding(
                    horizontalSpacing, verticalSpacing, this,
                    2131362562, top = true, right = true
                )
                applyPadding(
                    horizontalSpacing, verticalSpacing, this,
                    2131362563, left = true, bottom = true
                )
                applyPadding(
                    horizontalSpacing, verticalSpacing, this,
                    2131362564, right = true, bottom = true
                )
            }

            // Nine cells in a three-by-three grid. The corner cells get two edges, the side cells
            // one, and the centre cell (the fifth id) gets none, so all its margins are zeroed.
            11 -> {
                applyPadding(
                    horizontalSpacing, verticalSpacing, this,
                    2131362561, left = true, top = true
                )
                applyPadding(
                    horizontalSpacing, verticalSpacing, this,
                    2131362562, top = true
                )
                applyPadding(
                    horizontalSpacing, verticalSpacing, this,
                    2131362563, top = true, right = true
                )
                applyPadding(
                    horizontalSpacing, verticalSpacing, this,
                    2131362564, left = true
                )
                applyPadding(
                    horizontalSpacing, verticalSpacing, this,
                    2131362565
                )
                applyPadding(
                    horizontalSpacing, verticalSpacing, this,
                    2131362566, right = true
                )
                applyPadding(
                    horizontalSpacing, verticalSpacing, this,
                    2131362567, left = true, bottom = true
                )
                applyPadding(
                    horizontalSpacing, verticalSpacing, this,
                    2131362568, bottom = true
                )
                applyPadding(
                    horizontalSpacing, verticalSpacing, this,
                    2131362569, right = true, bottom = true
                )
            }

            else -> return
        }
    }

    /**
     * Writes the same four values as the margin of the inner crop view and as the padding of the
     * cell's container. Every id passed in must exist in the current collageView.
     */
    private fun applyPadding(
        horizontalSpacing: Int,
        verticalSpacing: Int,
        fragment: CollagePrintFragment,
        layoutId: Int,
        left: Boolean = false,
        top: Boolean = false,
        right: Boolean = false,
        bottom: Boolean = false
    ) {
        val leftPadding = if (left) horizontalSpacing else 0
        val topPadding = if (top) verticalSpacing else 0
        val rightPadding = if (right) horizontalSpacing else 0
        val bottomPadding = if (bottom) verticalSpacing else 0

        val customImageView = fragment.collageView.findViewById<CustomImageView>(layoutId)

        val subView = customImageView.findViewById<View>(R.id.customImageView)

        // The cast needs the inner view's parent to supply margin-capable layout params.
        val layoutParams = subView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.setMargins(leftPadding, topPadding, rightPadding, bottomPadding)
        // Reassigning the params makes the view request a new layout with the new margins.
        subView.layoutParams = layoutParams

        customImageView.findViewById<View>(R.id.container).setPadding(
            leftPadding,
            topPadding,
            rightPadding,
            bottomPadding
        )
    }

    /**
     * Replaces the collage with layout [index]. Window touches are blocked first, so the user
     * cannot act on cells while they are being rebuilt.
     */
    fun changeLayout(index: Int) {
        setKeepScreenOn(true)
        layoutIndex = index

        // When the fragment is detached, only layoutIndex changes and no new layout is inflated.
        if (activity != null && isAdded) {
            // Old cells and their edit state are dropped; imageEntries is kept.
            collageViewContainer.removeAllViews()
            imageViews.clear()
            imageStates.clear()

            // layoutModels must already be loaded by onCreateView, and index must be within its
            // size.
            val layoutName =
                layoutModels!![index].layoutFile
            // The resource is looked up by the name stored in the frame entry, inside this app's
            // package.
            val layoutRes: Int =
                resources.getIdentifier(layoutName, "layout", context?.packageName)
            val layoutView: View =
                layoutInflater.inflate(layoutRes, null)
            collageView = layoutView as LinearLayout


            collageViewContainer.addView(collageView)
            setupImageViews(index, collageView)

            // Posting waits until the container has laid out the new layout, so the measured crop
            // sizes are real.
            collageViewContainer.post {
                notifyCropSizes(collageView, spacesVisible)
                // The kept images go into the new cells, then touches are released.
                CollageDelayTask(this, 5).run()
            }
        }
        // The spaces and margins are reapplied to the new layout, and the selection is cleared 250
        // ms later.
        if (this::collageView.isInitialized) {
            setSpaceVisibility(collageView, spacesVisible)
            Handler().postDelayed({
                selectImageView(null)
            }, 250)

            updateMargins()
        }
    }

    /**
     * Walks the layout depth-first. Each cell gets its three listeners and is appended to
     * imageViews, so the list order follows the child order. Recursion goes only into LinearLayout
     * and RelativeLayout children.
     */
    private fun setupImageViews(versionid: Int, container: ViewGroup) {
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            if (child is CustomImageView) {
                val customImageView = child
                // The same listener class serves the placeholder touch (mode 0) and the close
                // control (mode 1).
                customImageView.setPlaceHolderTouchListener(ImageClickListener(this, customImageView, 0))
                customImageView.setImageClickListener(ClickActionListener(this, versionid, customImageView, 0))
                customImageView.setCloseSelectionListener(ImageClickListener(this, customImageView, 1))
                imageViews.add(child)

                // In network mode the first cell of the first layout is filled with the passed-in image.
                if (this.networkMode && versionid == 0) {
                    // firstLoad makes the passed-in file go into the first cell found only once,
                    // even if layout 0 is inflated again.
                    if (this.firstLoad) {
                        this.firstLoad = false
                        this.firstImageView = customImageView

                        val imagePath = arguments?.getString("filePath")

                        this.imageLoaded = true

                        // A missing or empty path, or one that fails to parse, gives null; then
                        // nothing is placed and no dialog is shown.
                        val imageUri: Uri? =
                            if (imagePath.isNullOrEmpty()) {
                                null
                            } else {
                                try {
                                    Uri.parse(imagePath)
                                } catch (_: Exception) {
                                    null
                                }
                            }

                        if (imageUri != null) {
                            var imageLoaded = false
                            var decoded = true
                            // inJustDecodeBounds reads only the image header and allocates no
                            // pixels. A positive outWidth and outHeight afterwards shows the file
                            // is a decodable image.
                            val bitmapOption =
                                BitmapFactory.Options().apply {
                                    inJustDecodeBounds = true
                                }
                            try {
                                BitmapFactory.decodeFile(imageUri.path, bitmapOption)
                            } catch (_: Exception) {
                                decoded = false
                            }

                            if (decoded && bitmapOption.outWidth > 0 && bitmapOption.outHeight > 0) {
                                this.firstImageView?.let { firstView ->
                                    try {
                                        // Inserts at the cell's tagValue. If that index is beyond
                                        // the list size (for example tagValue 2 with an empty
                                        // list), the IndexOutOfBoundsException is caught and the
                                        // entry is appended instead.
                                        this.imageEntries.add(
                                            firstView.tagValue,
                                            DeviceAddress(imageUri, ImageEditorActivity.isExtractedFromVideo)
                                        )
                                    } catch (_: Exception) {
                                        this.imageEntries.add(
                                            DeviceAddress(imageUri, ImageEditorActivity.isExtractedFromVideo)
                                        )
                                    }
                                    // The cell gets a fresh edit state pointing at the file.
                                    this.imageStates[firstView] = ImageDetails(imageUri)
                                }
                                imageLoaded = true
                            }

                            // A path that parsed but whose header could not be read makes the user
                            // retry.
                            if (!imageLoaded) {
                                showRetryDialog(true)
                            }
                        }

                        Handler(Looper.getMainLooper()).postDelayed({
                            selectImageView(null)
                        }, 1000)
                    }

                    // Every cell of the first network layout starts unselected.
                    customImageView.setSelection(false)
                }
                // A cell's own children are not searched.
                continue
            }

            if (child is LinearLayout || child is RelativeLayout) {
                setupImageViews(versionid, child as ViewGroup)
            }
        }
    }

    /**
     * Clears [view] and forgets its state. The URI is read before clearImage, and the first
     * imageEntries element equal to DeviceAddress(uri, false) is removed; if none matches, the
     * list is unchanged.
     */
    fun removeImage(view: CustomImageView) {
        view.setSelection(false)
        imageStates.remove(view)
        val currentUri = view.getCurrentUri()
        view.clearImage()
        selectedImageView = null
        if (currentUri != null) {
            imageEntries.remove(DeviceAddress(currentUri, false))
        }
        updateMargins()
    }

    fun pickImage(view: CustomImageView) {
        listener?.let {
            com.bumptech.glide.c_2.n(it)
        }
        // The access request receives a callback bound to [view].
        AnimationHelper.requestAccess(requireContext(), ImagePickCallback(this, view))
    }

    /**
     * true sets FLAG_NOT_TOUCHABLE so the window ignores touches, and marks the card as animating.
     * false clears the flag at once but ends the animating state only 200 ms later.
     */
    fun setKeepScreenOn(keepOn: Boolean) {
        if (keepOn) {
            activity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
            (binding.payload as WeldevikCardView).setAnimating(true)
        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                (binding.payload as WeldevikCardView).setAnimating(false)
            }, 200)
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    /**
     * Walks the cells through nested LinearLayouts, recording each crop view's size at call time,
     * that is, from the last layout pass, with 0 when there is no crop view. After 400 ms it hands
     * those sizes to setCropAspectRatios.
     */
    fun notifyCropSizes(
        container: ViewGroup,
        isSpaceVisible: Boolean
    ) {
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            if (child is CustomImageView) {
                val customImageView = child
                val initialWidth = customImageView.cropView?.measuredWidth
                val initialLHeight = customImageView.cropView?.measuredHeight
                val childView = child
                Handler().postDelayed({
                    if (isSpaceVisible) {
                        // When the spaces are shown, setSpaceVisibility is re-run over the cell's
                        // own children before the crop ratio is set.
                        setSpaceVisibility(childView, isSpaceVisible)
                    }
                    customImageView.setCropAspectRatios(
                        initialWidth ?: 0,
                        initialLHeight ?: 0
                    )
                }, 400)
            } else if (child is LinearLayout) {
                val linearLayoutChild = child
                notifyCropSizes(linearLayoutChild, isSpaceVisible)
            }
        }
    }

    /**
     * Resizes every Space to 1.509434% of the container height, for example 16 px for a 1060 px
     * container. The Space is that thick along its parent row or column and fills the other
     * direction (−1 is MATCH_PARENT). Every Space's parent must be a LinearLayout.
     */
    fun updateSpaceSizes(container: ViewGroup) {
        val spaceHeight = (0.01509434f * collageViewContainer.measuredHeight).toInt()
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            if (child is Space) {
                if ((child.parent as LinearLayout).orientation == LinearLayout.HORIZONTAL) {
                    child.layoutParams = LinearLayout.LayoutParams(spaceHeight, -1)

                } else if ((child.parent as LinearLayout).orientation == LinearLayout.VERTICAL) {
                    child.layoutParams = LinearLayout.LayoutParams(-1, spaceHeight)

                }
            } else if (child is LinearLayout) {
                updateSpaceSizes(child)
            }

        }
    }

    /**
     * Unselects and unblocks every cell under [parentView], then selects [k]. Each recursive call
     * also runs the tail, which reselects k; the outcome is the same.
     */
    fun selectOnlyImage(k: CustomImageView?, parentView: ViewGroup) {
        for (i in 0 until parentView.childCount) {
            val childAtIndex = parentView.getChildAt(i)
            if (childAtIndex is CustomImageView) {
                childAtIndex.imageTouchBlocked = false
                childAtIndex.setSelection(false)
            } else if (childAtIndex is LinearLayout) {
                selectOnlyImage(k, childAtIndex)

            }
        }
        if (k != null) {
            k.imageTouchBlocked = false
        }
        if (k != null) k.setSelection(true)
        // On layout 0, clearing with null keeps the previous selectedImageView while its highlight
        // is removed. This is how onActivityResult keeps the single network cell as the edit
        // target.
        if (k != null || layoutIndex != 0) {
            selectedImageView = k
        }
    }

    /**
     * Unselects every cell, then draws collageView onto a white bitmap of the container's size and
     * saves it as a JPEG. It draws the text layer onto a separate transparent PNG and shows a
     * square preview in freezedImageView. Finally it starts cropping the cells from index 0
     * through loadImageAt.
     */
    override fun setupEditor(editorCallback: EditorCallback) {
        selectImageView(null)
        val collageBitmap = Bitmap.createBitmap(
            collageViewContainer.measuredWidth,
            collageViewContainer.measuredHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(collageBitmap)
        canvas.drawColor(Color.WHITE)
        collageView.draw(canvas)
        val savedBitmapPath = DialogUtils.saveBitmap(
            collageBitmap,
            DialogUtils.getCollageDir(requireContext()), "collage_img.jpg"
        ).path
        // The saved JPEG path is passed to a_2.f together with the collage directory, and its
        // result becomes the path handed to CollageCallback.
        val compreBitmapPath =
            android.support.v4.media.a_2.f(
                savedBitmapPath, 60, DialogUtils.getCollageDir(requireContext()), 800, 800)
        val textCanvasBitmap =
            Bitmap.createBitmap(
                collageViewContainer.measuredWidth,
                collageViewContainer.measuredHeight,
                Bitmap.Config.ARGB_8888
            )
        Canvas(textCanvasBitmap).also { it.drawColor(Color.TRANSPARENT)
            weldevikCardView.textContainerLayout.draw(it)
        }
        val overLayPathCollageImage = DialogUtils.saveBitmap(textCanvasBitmap,
            DialogUtils.getCollageDir(requireContext()), "collage_img.png").toString()
        Glide.with(this)
            .load(createPreviewBitmap(collageViewContainer, (binding.payload as WeldevikCardView).textContainerLayout))
            .into(freezedImageView)
        freezedImageView.visibility = View.VISIBLE
        val imageEntriesArray = ArrayList<DeviceAddress>()
        // The index and the list are shared, mutable state for the whole chain of per-cell crop
        // callbacks that loadImageAt starts.
        val imageIndex = Ref.IntRef()
        val collageCallback = CollageCallback(editorCallback, this, compreBitmapPath, overLayPathCollageImage, 0)
        loadImageAt(this, imageEntriesArray, imageIndex, collageCallback)
    }

    /**
     * Renders the same square collage-plus-text image as createPreviewBitmap, saves it in the
     * network directory, and passes a_2.f's result for that file to [permissionHandler]. The !!
     * throws if that result is null.
     */
    override fun renderPreview(
        isFromCustomize: Boolean, hasChanges: Boolean,
        isExtractedFromVideo: Boolean, selectedPrinter: String?,
        permissionHandler: PrintImageHandler
    ) {
        selectImageView(null)
        val previewBitmap = createPreviewBitmap(collageViewContainer, weldevikCardView.textContainerLayout)
        val previewImagePath =
            DialogUtils.saveBitmap(previewBitmap, DialogUtils.getNetworkDir(requireContext()), "network_img_preview").path
        val compreBitmapPath = android.support.v4.media.a_2.f(
            previewImagePath, 60, DialogUtils.getNetworkDir(requireContext()), 800, 800)!!
        permissionHandler(PrintedImageData(compreBitmapPath, null))
    }

    /**
     * Handles the picker result. Every call, including a cancelled one, sets imageLoaded, clears
     * the selection after 1 s and updates the margins.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        imageLoaded = true
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            val croppedImageResultPath =
                data?.getStringExtra("image_url")
            val isExtractedFromVideo = data?.getBooleanExtra("isExtractedFromVideo", false) ?: false

            if (!croppedImageResultPath.isNullOrEmpty()) {
                var resultUri: Uri? = null
                try {
                    resultUri = Uri.parse(croppedImageResultPath)
                } catch (ignored: Exception) {
                }
                if (resultUri != null) {

                    // Stores a copy of at most 1024×3000 named after the cell's tagValue, for
                    // example "collage_img_2.jpg" for tagValue 2. A null result becomes Uri.EMPTY,
                    // whose missing path fails the header check below.
                    val returnedAndResizedUri =
                        com.bumptech.glide.c_2.s().saveResizedCopy(
                            requireContext(),
                            resultUri,
                            "collage_img_${firstImageView?.tagValue ?: 0}.jpg",
                            maxWidth = 1024,
                            maxHeight = 3000
                        ) ?: Uri.EMPTY
                    // This local flag shadows the field; it decides only whether the retry dialog
                    // appears.
                    var imageLoaded = false
                    var decoded = true
                    val bitmapOption =
                        BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    try {
                        BitmapFactory.decodeFile(returnedAndResizedUri.path, bitmapOption)
                    } catch (ignored: Exception) {
                        decoded = false
                    }
                    if (decoded && bitmapOption.outWidth > 0 && bitmapOption.outHeight > 0) {
                        firstImageView?.let {
                            if (networkMode) {
                                // Network layout 0 holds a single photo, so the list is emptied
                                // before the new one is inserted.
                                if (layoutIndex == 0) {
                                    try {
                                        imageEntries.clear()
                                        imageEntries.add(it.tagValue, DeviceAddress(returnedAndResizedUri, isExtractedFromVideo))
                                    } catch (ignored: Exception) {
                                        imageEntries.add(DeviceAddress(returnedAndResizedUri, isExtractedFromVideo))
                                    }
                                } else {
                                    try {
                                        imageEntries.add(it.tagValue, DeviceAddress(returnedAndResizedUri, isExtractedFromVideo))
                                    } catch (ignored: Exception) {
                                        imageEntries.add(DeviceAddress(returnedAndResizedUri, isExtractedFromVideo))
                                    }
                                }
                            } else {
                                try {
                                    imageEntries.add(it.tagValue, DeviceAddress(returnedAndResizedUri, isExtractedFromVideo))
                                } catch (ignored: Exception) {
                                    imageEntries.add(DeviceAddress(returnedAndResizedUri, isExtractedFromVideo))
                                }
                            }

                            imageStates[it] = ImageDetails(returnedAndResizedUri)
                            // The photo is saved and recorded first; only then is the cell's crop
                            // started with it.
                            rotateImageToFit(returnedAndResizedUri, it)
                            // Together with selectOnlyImage's layout-0 rule, this keeps the single
                            // network cell as the edit target after the delayed clear below.
                            if (layoutIndex == 0 && networkMode) {
                                selectedImageView = it
                            }
                        }

                        if (layoutIndex != 0 || !networkMode) {
                            selectImageView(null)
                        }
                        // Resets the host's adjustment controls for the new photo; the host must
                        // be an ImageEditorActivity.
                        listener?.let {
                            (it as ImageEditorActivity).resetImageAdjustments()
                        }
                        imageLoaded = true
                    }
                    if (!imageLoaded) {
                        showRetryDialog(true)
                    }
                }
            }

        }
        Handler().postDelayed({
            selectImageView(null)
        }, 1000)
        updateMargins()
    }

    /**
     * Builds the view, reads the "id" and "value" arguments, loads the frame list for the mode,
     * adds the collage container and the snapshot view to the card, and hooks the host's editors
     * to the card's layers. The layout is built 500 ms later.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val from = LayoutInflater.from(context)
        // Inflate the custom layout
        val inflate2 = from.inflate(R.layout.fragment_collage_print, container, false)

        // Fails at once with the resource name if the card view is missing from the layout.
        val cardView = UiUtils.weldevikCardView(R.id.imageEditContanerView, inflate2) as WeldevikCardView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + inflate2.resources.getResourceName(R.id.imageEditContanerView)
            )
        binding = ActionDispatcher(inflate2 as ConstraintLayout, 18, cardView, false)
        layoutIndex = arguments?.getInt("id") ?: 0
        networkMode = arguments?.getBoolean("value") ?: false
        weldevikCardView = (binding.payload as WeldevikCardView)
        // In network mode, if the host's printFragment is also a CollagePrintFragment, a one-shot
        // setup is attached to that fragment's card view, using this card's text, guideline and
        // frame views.
        if (networkMode) {
            listener?.let {
                val textContainerView = weldevikCardView.textContainerLayout
                val guideLineView = (binding.payload as WeldevikCardView).textGuidelineView
                val cardFrame = (binding.payload as WeldevikCardView).contentHolder
                val editorActivity = it as ImageEditorActivity
                (editorActivity.printFragment as? CollagePrintFragment)?.let { printFragment ->
                    val printCardView = printFragment.weldevikCardView
                    printCardView.viewTreeObserver.addOnGlobalLayoutListener(
                        LayoutCallback(
                            printCardView,
                            ContentLayoutInitializer(printFragment, editorActivity, textContainerView, guideLineView, cardFrame),
                            1
                        )
                    )
                }
            }
        }
        listener?.let {
            val cardFrame = binding.payload as WeldevikCardView
            val editorActivity = it as ImageEditorActivity
            val cardFrameView = cardFrame.cardView
            cardFrameView.viewTreeObserver.addOnGlobalLayoutListener(
                LayoutCallback(cardFrameView, DispatchAction(editorActivity, cardFrame, 1), 1)
            )
        }

        // Each element of the JSON array becomes one CollagePrintModel, in array order, so a
        // layout index is a position in that array. Without a context the list is empty.
        layoutModels =
            context?.let {
                val framesJson = if (networkMode) {
                    it.assets.open("networkCollagePrint/frames.json").bufferedReader().use { reader -> reader.readText() }
                } else {
                    it.assets.open("collageprint/frames.json").bufferedReader().use { reader -> reader.readText() }
                }
                val framesArray = JSONArray(framesJson)
                val frameModels = ArrayList<CollagePrintModel>()
                for (i in 0 until framesArray.length()) {
                    frameModels.add(CollagePrintModel(framesArray.getJSONObject(i)))
                }
                frameModels
            } ?: ArrayList()


        collageViewContainer = LinearLayout(context).also { it.orientation = LinearLayout.VERTICAL
            it.gravity = Gravity.CENTER
            it.setBackgroundColor(Color.WHITE)
            (binding.payload as WeldevikCardView).addImageView(it)
        }

        freezedImageView = ImageView(context).also {
            it.scaleType = ImageView.ScaleType.FIT_XY
            (binding.payload as WeldevikCardView).addImageView(it)
        }

        // collageView stays unset until this runs, which is why the other methods check
        // isInitialized.
        Handler().postDelayed({
            changeLayout(layoutIndex)
        }, 500)
        listener?.let {it1 ->
            (it1 as ImageEditorActivity).initSpeechBubbleEditor((binding.payload as WeldevikCardView).textContainerLayout,
                (binding.payload as WeldevikCardView).textGuidelineView,
                (binding.payload as WeldevikCardView).imageMagnifierLayout,
                (binding.payload as WeldevikCardView).contentHolder
            )
        }

        listener?.let {
            it as ImageEditorActivity
            it.setSelectedIndex(layoutIndex)
        }

        listener?.let {
            it as ImageEditorActivity
            it.initFgIconEditor((binding.payload as WeldevikCardView).fGIconsLayout)
        }
        listener?.setSwipeToPrintToView((binding.payload as WeldevikCardView).cardView)
        return binding.root as ConstraintLayout
    }

    /**
     * True only when a layout exists and every cell reachable through LinearLayouts has a photo. A
     * layout with no cells also counts as true.
     */
    override fun hasChanges(): Boolean {
        return if (this::collageView.isInitialized) {
            checkImagesLoaded(collageView)
        } else {
            false
        }
    }

    /**
     * True when the selected cell currently holds a photo.
     */
    override fun canCloseOnBack(): Boolean {
        return selectedImageView?.getCurrentUri() != null
    }

    override fun onReset() {
        selectImageView(null)
    }

    /**
     * Applies a filter to the selected cell. For AUTO, touches are blocked and the cell's source
     * photo is analysed, with the render callback handed to CallbackHandler rather than invoked
     * here. The selected cell must have a state entry, or the !! throws.
     */
    override fun applyColorMatrix(filterMatrix: ColorMatrix,
                                              filterType: FilterMode, renderCallback: ImageEditorTask) {

        selectedImageView?.let { imageView ->
            if (filterType == FilterMode.AUTO) {
                setKeepScreenOn(true)
                DialogUtils.autoAnalyzeImage(
                    CallbackHandler(this, 0, filterType, renderCallback),
                    imageStates[selectedImageView!!]!!.uri,
                    requireActivity()
                )
                return@let
            }

            // Switching away from AUTO reloads the cell's original photo, dropping the auto
            // result, and reapplies the host's current colour matrix before the new filter.
            if (imageStates[imageView]?.filterType == FilterMode.AUTO) {
                imageView.loadImage(imageStates[imageView]!!.uri, false)
                listener?.let { editorListener ->
                    selectedImageView?.setColours((editorListener as ImageEditorActivity).getImageColorMatrix())
                }
            }

            imageStates[selectedImageView!!]?.filterType = filterType
            imageView.setFilter(filterMatrix)
            renderCallback.invoke()

        } ?: renderCallback.invoke()
    }
    override fun applyColorAdjust(colorMatrix: ColorMatrix, brightness: Int?, contrast: Int?, saturation: Int?) {
        selectedImageView?.let {
            it.setColours(colorMatrix)

            // A value not given (null) keeps the stored one.
            brightness?.let { v -> imageStates[it]?.brightness = v }
            contrast?.let { v -> imageStates[it]?.contrast = v }
            saturation?.let { v -> imageStates[it]?.saturation = v }
        }
    }

    /**
     * Rotates the selected cell and stores the value. onIndexChanged treats 50 as the unedited
     * value.
     */
    override fun onSliderChanged(sliderValue: Int) {
        selectedImageView?.let {
            it.rotateTo(sliderValue, true)
            imageStates[it]?.rotation = sliderValue
        }
    }

    /**
     * componentId is used as the zoom level and stored as scaling; parameter is not used.
     */
    override fun onOptionSelected(componentId: Int, parameter: Boolean) {
        selectedImageView?.let {
            it.zoomTo(componentId)
            imageStates[it]?.scaling = componentId
        }
    }

    override fun onToggled(isEnabled: Boolean) {
        hasPendingEdit = isEnabled
    }

    /**
     * Asks for confirmation before changing layout when any cell's state differs from the neutral
     * values: brightness, contrast, saturation and rotation at 50 and no filter. For example,
     * brightness 60 on one cell shows the dialog. Scaling is not checked, and cells without state
     * do not count.
     */
    override fun onIndexChanged(newIndex: Int) {
        val hasEditedImage = imageViews.any { imageView ->
            imageStates[imageView]?.let { details ->
                !(details.brightness == 50 && details.contrast == 50 && details.saturation == 50 && details.rotation == 50 && details.filterType == FilterMode.NONE)
            } ?: false
        }
        if (hasEditedImage) {
            DialogUtils.showConfirmDialog(
                requireContext(),
                getString(R.string.caution),
                getString(R.string.change_layout_message),
                getString(R.string.ok),
                { changeLayout(newIndex) },
                CancelClickListener(15),
                false
            ).show()
            return
        } else {
            changeLayout(newIndex)
        }
    }

    override fun onEditFinished() {
        selectedImageView?.wrapCropBounds(true)
    }

    /**
     * Sets the photo's EXIF orientation to suit the cell's shape, then starts the cell's crop with
     * the measured cell size. Exceptions from the EXIF work are printed, and the crop starts
     * anyway.
     */
    fun rotateImageToFit(uri: Uri, imageView: CustomImageView) {
        if (networkMode && layoutIndex == 0) {
            // On the first call exifOrientation is unset, so the photo's orientation (0 when
            // missing) is recorded. On later calls that value is written into the new file. The
            // path must be non-null.
            val exif = ExifInterface(uri.path!!)
            if (exifOrientation != null) {
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, exifOrientation?.toString())
                exif.saveAttributes()
            } else {
                exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
            }
        } else {

            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(uri.path, options)
            try {
                val exifInterface = ExifInputStreamReader(uri.path!!)
                val orientation = exifInterface.getAttributeInt(ExifInterface.ORIENTATION_UNDEFINED, ExifInterface.TAG_ORIENTATION)
                // For example, a 300×400 cell gives 1.333. Below 1.1 the cell counts as square and
                // the orientation is reset to normal. An unmeasured 0×0 cell gives NaN, which
                // fails every comparison here and ends in the landscape-cell branches.
                val imageRatio = max(imageView.width, imageView.height)
                    .toFloat() / min(imageView.width, imageView.height)
                val landscapeImage = options.outWidth > options.outHeight
                if (imageRatio < 1.1) {
                    DialogUtils.setExifOrientation(exifInterface, ExifInterface.ORIENTATION_NORMAL)
                } else if (imageView.width < imageView.height) {
                    if (landscapeImage) {
                        when (orientation) {
                            ExifInterface.ORIENTATION_UNDEFINED,
                            ExifInterface.ORIENTATION_NORMAL,
                            ExifInterface.ORIENTATION_ROTATE_180 -> {
                                DialogUtils.setExifOrientation(
                                    exifInterface, ExifInterface.ORIENTATION_ROTATE_90)
                            }
                        }
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90
                    ) {
                        DialogUtils.setExifOrientation(
                            exifInterface,
                            ExifInterface.ORIENTATION_NORMAL
                        )
                    }
                } else if (landscapeImage) {
                    when (orientation) {
                        ExifInterface.ORIENTATION_UNDEFINED,
                        ExifInterface.ORIENTATION_ROTATE_180 -> {
                            DialogUtils.setExifOrientation(exifInterface, ExifInterface.ORIENTATION_NORMAL)
                        }
                        ExifInterface.ORIENTATION_TRANSPOSE -> {
                            DialogUtils.setExifOrientation(exifInterface, ExifInterface.ORIENTATION_FLIP_HORIZONTAL)
                        }
                        ExifInterface.ORIENTATION_ROTATE_90 -> {
                            DialogUtils.setExifOrientation(exifInterface, ExifInterface.ORIENTATION_NORMAL)
                        }
                        ExifInterface.ORIENTATION_TRANSVERSE -> {
                            DialogUtils.setExifOrientation(exifInterface, ExifInterface.ORIENTATION_FLIP_VERTICAL)
                        }
                        ExifInterface.ORIENTATION_ROTATE_270 -> {
                            DialogUtils.setExifOrientation(exifInterface, ExifInterface.ORIENTATION_NORMAL)
                        }
                    }
                } else {
                    when (orientation) {
                        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> {
                            DialogUtils.setExifOrientation(exifInterface, ExifInterface.ORIENTATION_TRANSVERSE)
                        }
                        ExifInterface.ORIENTATION_ROTATE_180 -> {
                            DialogUtils.setExifOrientation(exifInterface, ExifInterface.ORIENTATION_ROTATE_270)
                        }
                        ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                            DialogUtils.setExifOrientation(exifInterface, ExifInterface.ORIENTATION_TRANSPOSE)
                        }
                        else -> {
                            DialogUtils.setExifOrientation(exifInterface, ExifInterface.ORIENTATION_ROTATE_90)
                        }
                    }
                }
                println("Orientation=$orientation width=${options.outWidth} height=${options.outHeight}")
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: UnsupportedOperationException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        val targetWidth = imageView.measuredWidth.toFloat()
        val targetHeight = imageView.measuredHeight.toFloat()
        val cropListener = DelegatingHandler(this, 5)

        // Dropping the previous crop state makes the new photo start from a fresh crop at the
        // cell's size.
        imageView.stateHolder = null
        imageView.sourceUri = uri
        imageView.progressListener = cropListener
        imageView.startCropping(targetWidth, targetHeight)
    }

    /**
     * collageView must be initialized, or the lateinit access throws.
     */
    fun selectImageView(
        target: CustomImageView?
    ) {
        selectOnlyImage(target, collageView)
    }

    /**
     * Shows or hides every Space under [parentView]. Before the cell sizes change, it also copies
     * each stateful cell's current crop image matrix (nine values) into that cell's state. Only
     * LinearLayout children are searched.
     */
    fun setSpaceVisibility(parentView: ViewGroup, visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE

        for (i in 0 until parentView.childCount) {
            val childView = parentView.getChildAt(i)

            when {
                childView is Space -> {
                    childView.visibility = visibility
                }
                childView is CustomImageView -> {
                    imageStates[childView]
                        ?.apply {
                            val matrixValues = FloatArray(9)
                            childView.cropView?.getCropImageView()?.imageMatrix?.getValues(matrixValues)
                            imageMatrixFloatArray = matrixValues
                        }
                }
                childView is LinearLayout -> {
                    setSpaceVisibility(childView, visible)
                }
            }
        }
    }

    companion object {
        /**
         * Depth-first search that stops at the first cell without a photo.
         */
        private fun checkImagesLoaded(container: ViewGroup): Boolean {
            for (i in 0 until container.childCount) {
                val childAtIndex = container.getChildAt(i)
                if (childAtIndex is CustomImageView) {
                    if (childAtIndex.getCurrentUri() == null) {
                        return false
                    }
                } else {
                    if (childAtIndex is LinearLayout) {
                        if (!checkImagesLoaded(childAtIndex)) {
                            return false
                        }
                    }
                }
            }
            return true
        }

        @JvmStatic
        fun selectItem(fragment: CollagePrintFragment, item: CustomImageView?) = fragment.selectImageView(item)

        /** Switches [fragment] (if any) to collage layout [index]. */
        fun changeLayout(fragment: CollagePrintFragment?, index: Int) {
            fragment?.changeLayout(index)
        }

        @JvmStatic
        fun renderCollage(collageLayout: LinearLayout, textLayout: RelativeLayout): Bitmap =
            createPreviewBitmap(collageLayout, textLayout)

        /**
         * Draws the collage on white, then the text layer over it at the same origin, and scales
         * the result to a width×width square. For example, 900×1100 is squeezed to 900×900. Both
         * sizes must be positive, or createBitmap throws.
         */
        fun createPreviewBitmap(collageLayout: LinearLayout, textLayout: RelativeLayout): Bitmap {
            val bitmap = Bitmap.createBitmap(
                collageLayout.measuredWidth,
                collageLayout.measuredHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            collageLayout.draw(canvas)
            textLayout.draw(canvas)
            val width = bitmap.width
            return Bitmap.createScaledBitmap(bitmap, width, width, true)
        }

        /**
         * Crops and saves the cell at [index]. The new CollageCallback carries the shared list,
         * the index and the outer callback, so the following step can continue from them. [index]
         * must be below imageViews.size.
         */
        fun loadImageAt(
            fragment: CollagePrintFragment,
            imageEntries: ArrayList<DeviceAddress>,
            index: Ref.IntRef,
            callback: CollageCallback
        ) {
            val imageCallback = CollageCallback(
                fragment, imageEntries, index, callback
            )
            val customImageView = fragment.imageViews[index.element] as CustomImageView
            customImageView.wrapCropBounds(true)
            // Each crop gets a fresh random UUID.
            val uuid = UUID.randomUUID()
            customImageView.cropAndSave(
                BackgroundFilterEditor(fragment, customImageView, imageCallback, uuid),
                false, true
            )
        }

    }
}
