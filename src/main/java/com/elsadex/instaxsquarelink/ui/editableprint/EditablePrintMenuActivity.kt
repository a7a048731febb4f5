/*
 * Shows the menu that leads to the two print-selection screens. onCreate checks that eight
 * required child views exist, one after another. Only when all are present does it set the content
 * view and title; otherwise it throws a NullPointerException naming the first view it could not
 * find. onBtnClick compares the clicked view's id and starts either the collage or the template
 * selection activity.
 */
package com.elsadex.instaxsquarelink.ui.editableprint

import app.jalnetec.ui.UiUtils

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.elsadex.instaxsquarelink.R

import app.dispatch.DispatchHolder2
import app.dispatch.PrintEditHelper

import app.print.BaseScreenActivity

class EditablePrintMenuActivity : BaseScreenActivity() {

    /**
     * Any id other than the two buttons is ignored.
     */
    fun onBtnClick(view: View){
        when(view.id){
            R.id.btnPrintFromMyCollage->{
                startActivity(Intent(this, EditablePrintCollageSelectActivity::class.java))
            }

            R.id.btnPrintFromTemplate->{
                startActivity(Intent(this, EditablePrintFrameSelectActivity::class.java))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(2131558444, null, false)
        // Each step sets this to the id it is about to check, so the exception reports the first
        // absent view.
        var missingId = R.id.btnPrintFromMyCollage
        // A view with this id that is not a LinearLayout makes the cast throw ClassCastException
        // rather than skipping to the exception.
        if (UiUtils.findChildView(R.id.btnPrintFromMyCollage, view) as LinearLayout? != null) {
            missingId = R.id.btnPrintFromTemplate
            if (UiUtils.findChildView(R.id.btnPrintFromTemplate, view) as LinearLayout? != null) {
                missingId = 2131362634
                if (UiUtils.findChildView(2131362634, view) as ImageView? != null) {
                    missingId = 2131362636
                    if (UiUtils.findChildView(2131362636, view) as ImageView? != null) {
                        missingId = 2131362646
                        val includedToolbar = UiUtils.findChildView(2131362646, view)
                        if (includedToolbar != null) {
                            // The included views are bound only after the four views above have
                            // been found.
                            DispatchHolder2.bind(includedToolbar)
                            missingId = 2131362647
                            val includedHeader = UiUtils.findChildView(2131362647, view)
                            if (includedHeader != null) {
                                PrintEditHelper.bind(includedHeader)
                                missingId = 2131363185
                                if (UiUtils.findChildView(2131363185, view) as TextView? != null) {
                                    missingId = 2131363201
                                    if (UiUtils.findChildView(2131363201, view) as TextView? != null) {
                                        // Content is set only after every lookup succeeds, and the
                                        // root must be a ConstraintLayout.
                                        setContentView(view as ConstraintLayout)

                                        setTitleRes(R.string.collage_print_menu_title)
                                        return
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the nested lookups above returns null.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }
}
