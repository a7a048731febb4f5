/*
 * Builds the template frame selection screen. It confirms the required child views in a fixed
 * order and binds the included toolbar and header views. Each entry of the asset
 * templates/frames.json goes into a TemplateModel through setValue, and the results are shown in a
 * three-column grid. Clicks are handled by a DelegatingHandler for this activity. If a lookup
 * fails, it throws a NullPointerException with that id's resource name.
 */
package com.elsadex.instaxsquarelink.ui.editableprint

import app.jalnetec.ui.UiUtils

import android.os.Bundle

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.model.TemplateModel

import app.databinding.ArTemplateSelectionBinding

import app.dispatch.DispatchHolder2
import app.dispatch.PrintEditHelper

import app.bridge.DelegatingHandler
import app.adapter.SectionAdapter

import app.print.BaseScreenActivity

import org.json.JSONArray

class EditablePrintFrameSelectActivity : BaseScreenActivity() {
    private lateinit var binding: ArTemplateSelectionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(2131558443, null, false)
        // Updated just before each lookup, so it names whichever required view was missing first.
        var missingId = 2131362646
        val includedToolbar = UiUtils.findChildView(2131362646, view)
        if (includedToolbar != null) {
            DispatchHolder2.bind(includedToolbar)
            missingId = 2131362647
            val includedHeader = UiUtils.findChildView(2131362647, view)
            if (includedHeader != null) {
                PrintEditHelper.bind(includedHeader)
                missingId = 2131362893
                // The nullable cast turns a missing view into null, but a view of another type
                // throws ClassCastException.
                val recyclerView = UiUtils.findChildView(2131362893, view) as RecyclerView?
                if (recyclerView != null) {
                    // The inflated root is assumed to be a ConstraintLayout.
                    val layout = view as ConstraintLayout
                    binding = ArTemplateSelectionBinding(layout, recyclerView)

                    setContentView(layout)

                    setStatusBarColorRes(R.color.purplish)

                    setTitleRes(R.string.editable_print)

                    val layoutManager = GridLayoutManager(this, 3)
                    binding.recyclerView.layoutManager = layoutManager

                    val jsonObject =
                        assets.open("templates/frames.json").bufferedReader().use { it.readText() }
                    val frameJson = JSONArray(jsonObject)
                    val frameList = ArrayList<TemplateModel>()
                    // Each model is created empty and then filled from its JSON object, keeping
                    // the array order.
                    for (i in 0 until frameJson.length()) {
                        val obj = TemplateModel()
                        val jsonObject = frameJson.getJSONObject(i)
                        obj.setValue(jsonObject)
                        frameList.add(obj)
                    }
                    val sectionAdapter = SectionAdapter(
                        frameList,
                        R.layout.layout_template_list,
                        DelegatingHandler(this, 7)
                    )
                    binding.recyclerView.adapter = sectionAdapter
                    // Returning here skips the exception that follows.
                    return
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }
}
