/*
 * Sets up the collage-print selection screen. It checks the layout's required child views one at a
 * time and binds the two included views. It then fills a three-column grid with CollagePrintModel
 * items read from the asset collageprint/frames.json, and item clicks are handled through a
 * DelegatingHandler built with this activity. If a required view is absent, it throws a
 * NullPointerException naming that view's resource.
 */
package com.elsadex.instaxsquarelink.ui.editableprint

import app.jalnetec.ui.UiUtils

import android.os.Bundle

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.model.CollagePrintModel

import app.databinding.ArTemplateSelectionBinding

import app.dispatch.DispatchHolder2
import app.dispatch.PrintEditHelper

import app.bridge.DelegatingHandler
import app.adapter.SectionAdapter

import app.print.BaseScreenActivity

import org.json.JSONArray

class EditablePrintCollageSelectActivity : BaseScreenActivity() {
    private lateinit var binding: ArTemplateSelectionBinding

    companion object {
        const val DEFAULT_FLAG = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(2131558442, null, false)
        // Always holds the id about to be looked up, so the final exception names the first view
        // that could not be found.
        var missingId = 2131362646
        val includedToolbar = UiUtils.findChildView(2131362646, view)
        if (includedToolbar != null) {
            DispatchHolder2.bind(includedToolbar)
            missingId = 2131362647
            val includedHeader = UiUtils.findChildView(2131362647, view)
            if (includedHeader != null) {
                PrintEditHelper.bind(includedHeader)
                missingId = 2131362892
                // A view with this id that is not a RecyclerView makes this cast throw
                // ClassCastException instead of reaching the message below.
                val recyclerView = UiUtils.findChildView(2131362892, view) as RecyclerView?
                if (recyclerView != null) {
                    // The root must be a ConstraintLayout, or this cast throws.
                    val layout = view as ConstraintLayout
                    binding = ArTemplateSelectionBinding(layout, recyclerView)

                    setContentView(layout)

                    setStatusBarColorRes(R.color.purplish)

                    setTitleRes(R.string.collage_print_title)

                    // Three columns, so seven frames would fill three rows.
                    val layoutManager = GridLayoutManager(this, 3)
                    binding.recyclerView.layoutManager = layoutManager

                    //Load asset and parse json
                    val jsonObject =
                        assets.open("collageprint/frames.json").bufferedReader().use { it.readText() }
                    // A malformed asset throws JSONException, which propagates out of onCreate.
                    val frameJson = JSONArray(jsonObject)
                    val frameList = ArrayList<CollagePrintModel>()
                    // The list keeps the order of the JSON array, so the grid shows frames in file
                    // order.
                    for (i in 0 until frameJson.length()) {
                        val jsonObject = frameJson.getJSONObject(i)
                        val obj = CollagePrintModel(jsonObject)
                        frameList.add(obj)
                    }
                    val itemClicks = DelegatingHandler(this, 6)
                    val sectionAdapter = SectionAdapter(
                        frameList,
                        R.layout.item_collage_selection,
                        itemClicks
                    )
                    binding.recyclerView.adapter = sectionAdapter
                    return
                }
            }
        }
        // Reached only when a lookup above returned null.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }
}
