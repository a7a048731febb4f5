/*
 * Shows an information screen whose only tappable element is a RelativeLayout. onCreate inflates
 * the layout and checks that each expected child exists. It keeps the root, that RelativeLayout
 * and two untyped views in a FilterListener held in binding, then sets the root as content. The
 * RelativeLayout gets an ActionClickListener built with this activity and the code 7, and a
 * missing child ends with a NullPointerException naming its resource.
 */
package com.elsadex.instaxsquarelink.ui.startup

import app.dispatch.FilterListener
import base.HostActivity
import app.listeners.ActionClickListener
import app.jalnetec.ui.UiUtils

import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

class LogCollectionInformationActivity : HostActivity() {
    /**
     * lateinit, and assigned only after all eleven lookups pass.
     */
    lateinit var binding: FilterListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = this.layoutInflater.inflate(2131558454, null, false)
        // Each required child is looked up in turn; the id of the first missing one is reported.
        var missingId = 2131361979
        if (UiUtils.findChildViewById(2131361979, view) as Guideline? != null) {
            missingId = 2131362072
            // A view of another type found under one of these cast ids throws ClassCastException;
            // this ConstraintLayout, the guidelines and the text views are only checked, not kept.
            if (UiUtils.findChildViewById(2131362072, view) as ConstraintLayout? != null) {
                missingId = 2131362087
                val layout = UiUtils.findChildViewById(2131362087, view) as RelativeLayout?
                if (layout != null) {
                    missingId = 2131362688
                    if (UiUtils.findChildViewById(2131362688, view) as Guideline? != null) {
                        missingId = 2131362906
                        if (UiUtils.findChildViewById(2131362906, view) as Guideline? != null) {
                            missingId = 2131363111
                            if (UiUtils.findChildViewById(2131363111, view) as TextView? != null) {
                                missingId = 2131363155
                                if (UiUtils.findChildViewById(2131363155, view) as Guideline? != null) {
                                    missingId = 2131363204
                                    if (UiUtils.findChildViewById(2131363204, view) as TextView? != null) {
                                        missingId = 2131363207
                                        if (UiUtils.findChildViewById(2131363207, view) as TextView? != null) {
                                            missingId = 2131363257
                                            // These two are found without a cast, so any view type
                                            // is accepted; they are stored as plain views.
                                            val firstView = UiUtils.findChildViewById(2131363257, view)
                                            if (firstView != null) {
                                                missingId = 2131363258
                                                val secondView = UiUtils.findChildViewById(2131363258, view)
                                                if (secondView != null) {
                                                    // The root cast requires the inflated layout to have
                                                    // a ConstraintLayout at its top.
                                                    val rootLayout = view as ConstraintLayout
                                                    binding = FilterListener(rootLayout, layout, firstView, secondView)
                                                    // The root is set as content before the listener is
                                                    // attached, and only the RelativeLayout gets a
                                                    // listener.
                                                    this.setContentView(rootLayout)
                                                    (binding.layout as RelativeLayout).setOnClickListener(ActionClickListener(this, 7))
                                                    return
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
