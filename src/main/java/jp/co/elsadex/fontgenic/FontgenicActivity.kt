/*
 * Runs a camera capture followed by stamp editing, with the value of stage deciding what each
 * capture does. The camera preview fragment returns captures through onBitmap and onMat. In stage
 * 1, a Bitmap is cut down to the crop view's rectangle and wrapped in a StampEditor that is bound
 * to the edit view, while a Mat gives the pixel colour at the crop centre. In stage 2, a Bitmap is
 * drawn into the existing session and the activity finishes. Editor changes come back through
 * onStampChanged, which keeps the bottom tab and the undo, redo and revert buttons in step with
 * the session.
 */
package jp.co.elsadex.fontgenic

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import com.google.android.material.bottomnavigation.BottomNavigationView
import base.HostActivity
import app.common.SeekBarRunnable
import app.device.connection.TypedHolder
import app.editor.ControlClickListener
import app.editor.UiStateUpdater
import app.editor2.StampEditListener
import app.editor2.StampEditor
import app.tools.ColorFragment
import app.tools.EraserListFragment
import app.tools.ImageCallback
import app.tools.PurchaseCallback
import app.tools.SeekBarFragment
import app.ar.tools.StateMapper
import jp.co.elsadex.fontgenic.fragments.CameraPreviewFragment
import jp.co.elsadex.fontgenic.views.CropView
import jp.co.elsadex.fontgenic.views.StampEditView
import org.opencv.android.OpenCVLoader
import org.opencv.core.Mat

class FontgenicActivity : HostActivity(), ImageCallback, StampEditListener, PurchaseCallback {

    companion object {
        const val DEFAULT_SLOT_VALUE = 0

        @JvmStatic
        fun getStampEditView(activity: FontgenicActivity): StampEditView {
            return activity.stampEditView
        }
    }

    lateinit var cameraPreviewFragment: CameraPreviewFragment
    lateinit var cropView: CropView
    lateinit var headerCtl: androidx.constraintlayout.widget.ConstraintLayout

    private lateinit var stampEditView: StampEditView
    lateinit var takeStampCtl: androidx.constraintlayout.widget.ConstraintLayout
    lateinit var stampEditCtl: androidx.constraintlayout.widget.ConstraintLayout
    lateinit var stampEditCaptureCtl: androidx.constraintlayout.widget.ConstraintLayout
    lateinit var bottomNavigationView: BottomNavigationView

    // Fragments
    lateinit var toolFragment: SeekBarFragment
    lateinit var helpFragment: EraserListFragment
    lateinit var settingsFragment: ColorFragment

    var editSession: StampEditor? = null

    var lastMode = 0

    var frontCamera = false

    private var viewCache: HashMap<Int, View>? = null

    var morphologyEnabled = true

    var stage = 1

    /**
     * Flips the camera facing flag and closes the camera before opening it again, so the new
     * facing takes effect on reopen.
     */
    fun cameraRotateClicked(view: View) {
        frontCamera = !frontCamera
        cameraPreviewFragment.useFrontCamera = frontCamera
        cameraPreviewFragment.closeCamera()
        cameraPreviewFragment.openCamera()
    }

    fun captureBtnClicked(view: View) {
        cameraPreviewFragment.takePicture()
    }

    fun editFinishClicked(view: View) {
        cameraPreviewFragment.takePicture()
    }

    override fun onStampChanged() {
        // A lastMode of 0 means no tab has been chosen yet, so only a mode change after a tab pick
        // moves the tab; for example, with lastMode 2 and session mode 3, lastMode becomes 3 and
        // selectBottomNavItem(3) runs.
        if (lastMode != 0 && lastMode != (editSession?.mode ?: 0)) {
            lastMode = editSession?.mode ?: 0
            val mode = editSession?.mode ?: 0
            selectBottomNavItem(mode)
        }
        // updateButtons reads editSession with !!, so this callback expects a session to exist.
        updateButtons()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fontgenic)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        intent.getSerializableExtra("fontgenicCallback")
        morphologyEnabled = intent.getBooleanExtra("fontgenicMorphology", true)

        cameraPreviewFragment = supportFragmentManager.findFragmentById(R.id.camera_fragment) as CameraPreviewFragment
        // With this as the callback, captures from the fragment arrive at onBitmap and onMat.
        cameraPreviewFragment.callback = this

        cropView = findViewById(R.id.cropView)

        stampEditView = findViewById(R.id.stampEditview)
        takeStampCtl = findViewById(R.id.takeStampCtl)
        stampEditCtl = findViewById(R.id.stampEditCtl)
        stampEditCaptureCtl = findViewById(R.id.editCaptureCtl)
        bottomNavigationView = stampEditCtl.findViewById(R.id.bottomNavigation)
        bottomNavigationView.setOnNavigationItemSelectedListener(navigationListener)

        initFragments()

        headerCtl = findViewById(R.id.header_ctl)

        // Stage 1 makes the first captured Bitmap build the editing session.
        stage = 1

        runOnUiThread(UiStateUpdater(this, 1, 1))

        // Set up button click listeners
        (findViewCached(R.id.saveBtn) as ImageButton).setOnClickListener(ControlClickListener(this, 0))
        (findViewCached(R.id.resetBtn) as ImageButton).setOnClickListener(ControlClickListener(this, 1))
        (findViewCached(R.id.undoBtn) as ImageButton).setOnClickListener(ControlClickListener(this, 2))
        (findViewCached(R.id.redoBtn) as ImageButton).setOnClickListener(ControlClickListener(this, 3))
        (findViewCached(R.id.revertBtn) as ImageButton).setOnClickListener(ControlClickListener(this, 4))

        // Loads the OpenCV native library that the Mat handling in onMat needs.
        OpenCVLoader.initDebug()

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Immersive mode is applied again on every focus gain, because the system bars can
            // reappear while focus is away.
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
    }

    /**
     * Exceptions, completion and text from the capture callbacks are ignored here.
     */
    override fun onException(e: Exception) = Unit
    override fun onComplete() = Unit
    override fun onText(s: String) = Unit

    override fun onBitmap(crop: Bitmap) {
        if (stage == 1) {
            val cropViewRect = Rect(cropView.left, cropView.top, cropView.right, cropView.bottom)
            // One factor from the bitmap and view heights is used for both axes; for example, a
            // 2000-pixel-high capture in a 1000-pixel-high view gives 2.0, so a crop left of 100
            // maps to 200.
            val aspectRatio = crop.height.toFloat() / cropViewRect.height()
            val focusRect = cropView.getCropRect()
            val left = (focusRect.left * aspectRatio)
            val top = (focusRect.top * aspectRatio)
            val width = (focusRect.width() * aspectRatio)
            val height = (focusRect.height() * aspectRatio)
            val rightEdge = left + width // Calculate right edge explicitly
            // Only the width is clamped to the bitmap; for example, left 900 and width 300 in a
            // 1100-wide capture give a right edge of 1200 and an adjusted width of 200.
            val adjustedWidth = if (rightEdge > crop.width) {
                width - (rightEdge - crop.width) // Adjust width to fit within image bounds
            } else {
                width
            }
            val croppedBitmap = Bitmap.createBitmap(
                crop, left.toInt(), top.toInt(), adjustedWidth.toInt(), height.toInt()
            )
            // The editor keeps the full frame, the crop view's bounds, the crop rectangle in view
            // coordinates and the cropped pixels.
            val editor = StampEditor(
                baseImage = crop,
                bounds = cropViewRect,
                cropRect = cropView.getCropRect(),
                originalImage = croppedBitmap,
                erode = morphologyEnabled,
            )
            // The listener is set before the editor is bound, so edits made through the view
            // report back to onStampChanged.
            editor.changeListener = this
            editSession = editor
            StampEditView.bindEditor(stampEditView, editor)
            runOnUiThread(SeekBarRunnable(this, 2))
        }
        else if (stage == 2) {
            // Stage 2 depends on the session built in stage 1; it draws the new capture into it
            // and then closes the activity.
            editSession!!.drawStamp(crop)
            finish()
        }
    }

    override fun onMat(mat: Mat) {
        // Mats that arrive outside stage 1 are released without use; each path through onMat
        // releases the native memory.
        if (stage != 1) {
            mat.release()
            return
        }
        // Scales the crop centre from view pixels to mat rows and columns; for example, 1440 rows
        // in a 720-high view give 2, so a centre of (300, 400) becomes (600, 800).
        val scale = mat.rows().toFloat() / cropView.height
        val focusRect = cropView.getCropRect()
        val p = Point((focusRect.centerX() * scale).toInt(), (focusRect.centerY() * scale).toInt())
        // Mat.get takes the row first, hence y before x.
        val data = mat.get(p.y, p.x)
        // Channel 3 is read as alpha and channels 0 to 2 as red, green and blue, so the mat must
        // have four channels in that order.
        val color = Color.argb(data[3].toInt(), data[0].toInt(), data[1].toInt(), data[2].toInt())
        runOnUiThread(UiStateUpdater(this, color, 0))
        mat.release()
    }

    private fun findViewCached(id: Int): View {
        // The map is created on first use, and each id is looked up in the view tree only once
        // after that.
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        return cache[id] ?: findViewById<View>(id).also { cache[id] = it }
    }

    private val navigationListener = TypedHolder(this, 28)

    fun initFragments() {
        // The colour panel is always given isPurchased set to true.
        settingsFragment = ColorFragment().apply {
            arguments = Bundle().apply {
                putBoolean("isPurchased", true)
            }
        }
        toolFragment = SeekBarFragment()
        helpFragment = EraserListFragment()
    }

    fun updateButtons() {

        // For each button, the enabled state is set from the session first and the icon is then
        // chosen from it: undo needs a non-empty undo history, redo needs canRedo, and revert
        // needs hasChanges.
        val t = findViewCached(R.id.undoBtn) as ImageButton
        t.setEnabled(editSession!!.undoHistory.size > 0)

        val isUndoEnabled = (findViewCached(R.id.undoBtn) as ImageButton).isEnabled
        // undo
        (findViewCached(R.id.undoBtn) as ImageButton).setImageDrawable(getDrawable(if (isUndoEnabled) R.drawable.button_undo else R.drawable.button_undo_off))

        val t_redoBtn = findViewCached(R.id.redoBtn) as ImageButton
        t_redoBtn.setEnabled(editSession!!.canRedo())

        val isRedoEnabled = (findViewCached(R.id.redoBtn) as ImageButton).isEnabled
        // redo
        (findViewCached(R.id.redoBtn) as ImageButton).setImageDrawable(getDrawable(if (isRedoEnabled) R.drawable.button_redo else R.drawable.button_redo_off))

        val t_revertBtn = findViewCached(R.id.revertBtn) as ImageButton
        t_revertBtn.setEnabled(editSession!!.hasChanges())

        val isRevertEnabled = (findViewCached(R.id.revertBtn) as ImageButton).isEnabled
        // revert
        (findViewCached(R.id.revertBtn) as ImageButton).setImageDrawable(getDrawable(if (isRevertEnabled) R.drawable.button_reset else R.drawable.button_reset_off))

    }

    /**
     * A tab of the edit bar (TypedHolder kind 28): 1 denoise, 2 eraser, 3 colour, 4 move; each
     * but the last shows its panel under the tag EDIT_CONTROL.
     */
    fun onEditTabSelected(item: MenuItem): Boolean {
        val session = editSession
        // Returning false for any other id tells the navigation view not to select that item.
        val mode = when (item.itemId) {
            R.id.menu_selection -> 1
            R.id.menu_eraser -> 2
            R.id.menu_brush -> 3
            R.id.menu_settings -> 4
            else -> return false
        }
        item.isCheckable = true
        val panel: androidx.fragment.app.Fragment? = when (mode) {
            // Each panel gets the session as its settings; the denoise and colour panels are also
            // stored back on the session so it can reach them, and a null session is passed
            // through.
            1 -> toolFragment.also { it.settings = session; session?.seekBarHost = it }
            2 -> helpFragment.also { it.settings = session }
            3 -> settingsFragment.also { it.settings = session; session?.optionsHost = it }
            else -> null
        }
        // Stored first, so the change notice from the new mode finds the tab already in step.
        lastMode = mode
        session?.mode = mode
        val transaction = supportFragmentManager.beginTransaction()
        if (panel != null) {
            // Replacing under one tag keeps a single panel in the container, and mode 4 removes
            // whatever panel is there.
            transaction.replace(R.id.container, panel, "EDIT_CONTROL")
        } else {
            supportFragmentManager.findFragmentByTag("EDIT_CONTROL")?.let { transaction.remove(it) }
        }
        transaction.commit()
        return true
    }

    fun selectBottomNavItem(mode: Int) {
        var itemId = -1
        // A mode is mapped to tab order 0 to 3; any other result leaves itemId at -1.
        when (StateMapper.ordinalOf(mode)) {
            0 -> itemId = R.id.menu_selection
            1 -> itemId = R.id.menu_eraser
            2 -> itemId = R.id.menu_brush
            3 -> itemId = R.id.menu_settings
        }
        val v = bottomNavigationView.findViewById<View>(itemId)
        val item = bottomNavigationView.menu.findItem(itemId)
        if (item != null)
            item.isCheckable = true
        // The tab is clicked instead of selected directly, so it goes through the same selection
        // path as a user tap.
        v.performClick()
    }

}
