/*
 * Shows a selection screen with two tappable layouts and a header whose primary image can also be
 * tapped. onCreate sets the content from the layout id, then inflates a separate copy of it. It
 * checks each expected child in that copy and binds the included view and the header through
 * helper bind methods. The root, both layouts and the bound header go into a ConnectionState held
 * in binding, the checked copy replaces the content and a title is set. Each tappable view gets a
 * SelectionClickListener built with this activity and its own index, and a missing child ends with
 * a NullPointerException.
 */
package com.elsadex.instaxsquarelink.ui.sketch_edit_print

import app.dispatch.ConnectionState
import app.dispatch.DispatchHolder2
import app.dispatch.PrintEditHelper
import app.midenia.BaseActivity
import app.midenia.SelectionClickListener
import app.jalnetec.ui.UiUtils

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

class MideNiaSelectionActivity : BaseActivity() {
    /**
     * Holds the root, the two clickable layouts and the bound header; set only when the header
     * lookup and the final guideline check both pass.
     */
    lateinit var binding: ConnectionState

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content is set from the layout id first; the copy inflated next is a different view
        // tree, and it replaces this content only after every lookup passes.
        setContentView(2131558463)
        val view = layoutInflater.inflate(2131558463, null, false)
        // Each required child is looked up in turn; the id of the first missing one is reported.
        var missingId = 2131362204
        if (UiUtils.findChildViewById(2131362204, view) as ImageView? != null) {
            missingId = 2131362205
            val layout = UiUtils.findChildViewById(2131362205, view) as ConstraintLayout?
            if (layout != null) {
                missingId = 2131362206
                if (UiUtils.findChildViewById(2131362206, view) as TextView? != null) {
                    missingId = 2131362281
                    val includedView = UiUtils.findChildViewById(2131362281, view)
                    if (includedView != null) {
                        // The included view is bound as soon as it is found and before the
                        // remaining lookups, so this call runs even when a later view is missing.
                        PrintEditHelper.bind(includedView)
                        missingId = 2131362642
                        if (UiUtils.findChildViewById(2131362642, view) as Guideline? != null) {
                            missingId = 2131362643
                            if (UiUtils.findChildViewById(2131362643, view) as ImageView? != null) {
                                missingId = 2131362644
                                val selectionLayout = UiUtils.findChildViewById(2131362644, view) as ConstraintLayout?
                                if (selectionLayout != null) {
                                    missingId = 2131362645
                                    if (UiUtils.findChildViewById(2131362645, view) as TextView? != null) {
                                        // The root is cast partway through the lookups, so a root
                                        // that is not a ConstraintLayout throws ClassCastException
                                        // before the later checks run.
                                        val rootLayout = view as ConstraintLayout
                                        missingId = 2131362714
                                        if (UiUtils.findChildViewById(2131362714, view) as Guideline? != null) {
                                            missingId = 2131362716
                                            if (UiUtils.findChildViewById(2131362716, view) as Guideline? != null) {
                                                missingId = 2131362748
                                                if (UiUtils.findChildViewById(2131362748, view) as Guideline? != null) {
                                                    missingId = 2131363133
                                                    val headerView = UiUtils.findChildViewById(2131363133, view)
                                                    if (headerView != null) {
                                                        val header = DispatchHolder2.bind(headerView)
                                                        // No missingId is set before this last check; the id
                                                        // is assigned after the check fails, so the throw
                                                        // still names it.
                                                        if (UiUtils.findChildViewById(2131363146, view) as Guideline? != null) {
                                                            binding = ConnectionState(rootLayout, layout, selectionLayout, header)
                                                            setContentView(rootLayout)
                                                            // The title comes from a string resource id; after
                                                            // it, selectionLayout, layout and the header's
                                                            // primary image get listeners built with this
                                                            // activity and the indexes 0, 1 and 2 respectively.
                                                            this.setTitleRes(2131952243)
                                                            (binding.selectionLayout as ConstraintLayout).setOnClickListener(SelectionClickListener(this, 0))
                                                            (binding.layout as ConstraintLayout).setOnClickListener(SelectionClickListener(this, 1))
                                                            ((binding.helper as DispatchHolder2).primary as ImageView).setOnClickListener(SelectionClickListener(this, 2))
                                                            return
                                                        }
                                                        missingId = 2131363146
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
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
