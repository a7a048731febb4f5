/*
 * Shows a screen for picking an AR template. onCreate inflates the layout and checks for the
 * required views one by one. It then puts the template list into the binding and fills it with
 * five fixed templates in a one-column vertical grid, using TemplateAdapter and an
 * ActionCallbackDispatcher built from this activity. If any required view is missing, onCreate
 * stops with an exception that names it. After that, the only other entry point is the permission
 * result: for request code 1001, a granted first permission hands an ActionTask to
 * AnimationHelper.
 */
package com.elsadex.instaxsquarelink.ui.ralnelio

import app.imageeditor.ui.ActionCallbackDispatcher
import app.imageeditor.ui.ActionTask
import app.print.BaseScreenActivity
import app.jalnetec.display.PrintContentType as ARType
import app.ralnelio.ArTemplate
import app.ralnelio.TemplateAdapter
import bindings.ArTemplateSelectionBinding
import layouts.LowerActionBarBinding
import layouts.ParentLayoutBinding
import views.ViewFinder
import com.elsadex.instaxsquarelink.R
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.animation.AnimationHelper

class ARTemplateSelectionActivity : BaseScreenActivity() {

    lateinit var binding: ArTemplateSelectionBinding
    var selectedTemplate: ArTemplate? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = layoutInflater
        // The view is inflated with no parent and not attached, so its root only joins the window
        // when setContentView runs after every check has passed.
        val contentView = inflater.inflate(R.layout.ar_template_selection, null, false)
        // Id of the view checked last, reported if it is missing
        var missingId = 2131361928
        // The lookups are nested in a fixed order. The first one that returns null skips straight
        // to the throw below, and missingId still holds the id of the view that failed.
        val titleView: TextView? = ViewFinder.findChildView(missingId, contentView)
        if (titleView != null) {
            missingId = R.id.constraintLayoutParent
            val parentView: View? = ViewFinder.findChildView(missingId, contentView)
            if (parentView != null) {
                ParentLayoutBinding.bind(parentView)
                missingId = R.id.templateList
                val templateList: RecyclerView? = ViewFinder.findChildView(missingId, contentView)
                if (templateList != null) {
                    missingId = R.id.relativeLayoutLowerActionBar
                    val actionBarView: View? = ViewFinder.findChildView(missingId, contentView)
                    if (actionBarView != null) {
                        LowerActionBarBinding.bind(actionBarView)
                        val rootLayout = contentView as ConstraintLayout
                        // Only the root and the template list go into the binding. The other views
                        // found above are used only to prove they exist, and the two bind calls
                        // are not kept.
                        binding = ArTemplateSelectionBinding(rootLayout, templateList)
                        setContentView(rootLayout)
                        setTitleRes(R.string.choose_template)
                        // A span count of 1 with vertical orientation lays the templates out as a
                        // single scrolling column.
                        val gridLayoutManager = StaggeredGridLayoutManager(1, RecyclerView.VERTICAL)
                        binding.templateList.layoutManager = gridLayoutManager
                        // The array order is the on-screen order: 3D model, bubble, background
                        // filter, doodle, then text. Each entry pairs a localized title with its
                        // content type and icon.
                        val templates = arrayOf(
                            ArTemplate(
                                getString(R.string.title_template_3d_model),
                                ARType.MODEL_3D,
                                R.drawable.ic_template_3d_model
                            ),
                            ArTemplate(
                                getString(R.string.title_template_bubble),
                                ARType.BUBBLE,
                                R.drawable.ic_bubble
                            ),
                            ArTemplate(
                                getString(R.string.title_template_bg_filter),
                                ARType.BACKGROUND_FILTER,
                                R.drawable.ic_bg_filter
                            ),
                            ArTemplate(
                                getString(R.string.title_template_doodle),
                                ARType.DOODLE,
                                R.drawable.ic_doodle
                            ),
                            ArTemplate(
                                getString(R.string.title_template_text),
                                ARType.TEXT,
                                R.drawable.ic_text
                            ),
                        )
                        val templateList1 = mutableListOf(*templates)
                        binding.templateList.adapter =
                            TemplateAdapter(this, templateList1, ActionCallbackDispatcher(this, 14))
                        return
                    }
                }
            }
        }
        // Reached only when a lookup returned null. For example, if the template list is absent,
        // missingId is R.id.templateList and the message gives that resource's name.
        throw NullPointerException(
            "Missing required view with ID: " + contentView.resources.getResourceName(missingId)
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1001) {
            // An empty grantResults array, which comes from an interrupted request, and a denied
            // permission both fall through with no action. Only a grant of the first permission
            // goes on.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AnimationHelper.onPermissionGranted(this, ActionTask(this, 9))
            }
        }
    }
}
