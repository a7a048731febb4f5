/*
 * Hosts a single-image picker. onCreate inflates and checks the layout, reads the serialized
 * ImagePickerConfiguration from the launching intent, and adds an ImagePickerFragment that
 * receives the same configuration. When an image is chosen through the listener callback, an
 * output image is created and its path is returned to the caller with RESULT_OK before the
 * activity finishes. configuration is set only when the intent has extras, which onBackPressed
 * checks before using it.
 */
package jp.co.elsadex.imagepickerlibrary.v2

import base.HostActivity

import insets.WindowInsetsHandler

import app.listeners.ActionClickListener

import app.sorting.ImageLoader

import picker.ImageChoiceListener
import imagepicker.ui.ImagePickerConfiguration
import picker.ImagePickerFragment
import imagepicker.ui.ImageSelectionListener
import picker.PickerCallbacks

import app.dispatch.FilterListener

import app.jalnetec.ui.UiUtils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.fragment.app.commit

import java.util.LinkedHashMap

import jp.co.elsadex.imagepickerlibrary.R
import jp.co.elsadex.imagepickerlibrary.jni.WeldevikImageUtilWrapper

import media.file.MediaFile

open class ImagePickerActivity : HostActivity(), ImageChoiceListener, PickerCallbacks, ImageSelectionListener {
    internal lateinit var binding: FilterListener
    internal var selectedItems: ArrayList<MediaFile>? = null
    internal var finishing = false
    internal var extraOptions: LinkedHashMap<String, ArrayList<MediaFile>>? = null
    internal lateinit var configuration: ImagePickerConfiguration

    /**
     * Returns the extra "mimetype", holding mediaFile.name, and the extra "imagepath", holding the
     * string form of the created output image.
     */
    override fun onImageChosen(mediaFile: MediaFile) {

        // Touches are blocked while the output image is produced on this thread and unblocked just
        // before finish, so no further input reaches the picker in between.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        val intent = Intent()
        intent.putExtra("mimetype", mediaFile.name)
        com.bumptech.glide.c_2.s()
        val imagePath = ImageLoader.createOutputImage(this, mediaFile,
            configuration.editImageFileName, 0, 0)
        intent.putExtra("imagepath", imagePath.toString())
        setResult(Activity.RESULT_OK, intent)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        finish()

    }

    override fun onBackPressed() {
        // super runs first, and the title is then restored from the configuration when one was
        // loaded.
        super.onBackPressed()

        if (::configuration.isInitialized) {
            (binding.titleView as TextView).text = configuration.title
        }
        finishing = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view is inflated without a parent. Each required child is looked up, and a missing
        // one throws with its resource name, including children whose lookups are only checked and
        // not kept.
        val view = layoutInflater.inflate(2131558450, null, false)
        val cancelButton = UiUtils.findChildViewById(2131362036, view) as Button?
            ?: throw missingViewException(view, 2131362036)
        UiUtils.findChildViewById(R.id.rootLayout, view) as FrameLayout?
            ?: throw missingViewException(view, R.id.rootLayout)
        UiUtils.findChildViewById(2131362897, view) as RelativeLayout?
            ?: throw missingViewException(view, 2131362897)
        UiUtils.findChildViewById(2131363091, view) as TextView?
            ?: throw missingViewException(view, 2131363091)
        val titleView = UiUtils.findChildViewById(2131363219, view) as TextView?
            ?: throw missingViewException(view, 2131363219)
        val layout = view as LinearLayout
        binding = FilterListener(layout, 1, cancelButton, titleView)
        setContentView(layout)
        val root = binding.root as LinearLayout
        ViewCompat.setOnApplyWindowInsetsListener(root, WindowInsetsHandler(0))
        root.requestApplyInsets()
        // Initialize the lazy singleton
        WeldevikImageUtilWrapper.wrapperLazy.value
        val bundle = intent?.extras

        // Without extras no fragment is added and the title and cancel text stay as inflated, but
        // the cancel listener below is still attached.
        if(null != bundle) {
            configuration = bundle.getSerializable("configuration") as ImagePickerConfiguration
            // BASIC_EXTENSIONS is shared static state, assigned here before the fragment is
            // created and added.
            MediaFile.BASIC_EXTENSIONS = configuration.theme.extensions

            val imagePickerFragment = ImagePickerFragment()

            val bast = Bundle()
            bast.putSerializable("configuration", configuration)

            imagePickerFragment.setArguments(bast)
            val fragmentManager = supportFragmentManager
            // With allowStateLoss false, the commit throws if the activity state has already been
            // saved.
            fragmentManager.commit(allowStateLoss = false, body = {
                add(R.id.rootLayout, imagePickerFragment, null)
            })
            // fillDefaults runs before title and cancelText are read, so those two labels show the
            // filled values.
            configuration.fillDefaults(this)
            (binding.titleView as TextView).text = configuration.title
            (binding.cancelButton as Button).text = configuration.cancelText
        }

        (binding.cancelButton as Button).setOnClickListener(ActionClickListener(this, 3))

    }

    private fun missingViewException(view: View, id: Int): NullPointerException =
        NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

}
