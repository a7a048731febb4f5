/*
 * Shows a policy screen whose first button follows a checkbox: onCreate inflates a layout, checks
 * that each expected child exists, and keeps the two buttons, the checkbox and the web view in an
 * ImageCaptureRequester held in binding. It then passes an asset URL and a callback to
 * PrivacyLinkHandler.handleLink. It sets the checkbox from the agreed-once flag stored in
 * AppContext and makes the first button's enabled state and opacity match it. Button clicks and
 * checkbox changes go to listeners built with this activity and a small index, and a missing child
 * ends onCreate with a NullPointerException.
 */
package com.elsadex.instaxsquarelink.ui.sketch_edit_print

import app.bridge.ImageCaptureRequester
import app.imageeditor.ui.ActionCallbackDispatcher
import core.AppContext
import app.midenia.PrivacyPolicyClickListener
import app.midenia.ToggleCheckedListener
import app.splash.PrivacyLinkHandler
import app.jalnetec.ui.UiUtils

import android.os.Bundle
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

class MideNiaPrivacyPolicyActivity : PrivacyLinkHandler() {
    /**
     * Assigned only after every lookup in onCreate succeeds; because it is lateinit, reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ImageCaptureRequester

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent and not attached, so the lookups below run on a detached tree
        // that becomes the content only once all of them pass.
        val view = layoutInflater.inflate(2131558462, null, false)
        // Each required child is looked up in turn; the id of the first missing one is reported.
        var missingId = 2131361979
        // The cast to Guideline? lets a null result through to the NullPointerException below, but
        // a view of another type found under this id throws ClassCastException instead.
        if (UiUtils.findChildViewById(2131361979, view) as Guideline? != null) {
            missingId = 2131362132
            val firstButton = UiUtils.findChildViewById(2131362132, view) as Button?
            if (firstButton != null) {
                missingId = 2131362134
                val secondButton = UiUtils.findChildViewById(2131362134, view) as Button?
                if (secondButton != null) {
                    missingId = 2131362190
                    val checkBox = UiUtils.findChildViewById(2131362190, view) as CheckBox?
                    if (checkBox != null) {
                        missingId = 2131362623
                        if (UiUtils.findChildViewById(2131362623, view) as ImageView? != null) {
                            missingId = 2131362688
                            if (UiUtils.findChildViewById(2131362688, view) as Guideline? != null) {
                                missingId = 2131362906
                                if (UiUtils.findChildViewById(2131362906, view) as Guideline? != null) {
                                    missingId = 2131363112
                                    if (UiUtils.findChildViewById(2131363112, view) as TextView? != null) {
                                        missingId = 2131363155
                                        if (UiUtils.findChildViewById(2131363155, view) as Guideline? != null) {
                                            missingId = 2131363284
                                            val webView = UiUtils.findChildViewById(2131363284, view) as WebView?
                                            if (webView != null) {
                                                // The inflated root itself must be a
                                                // ConstraintLayout; any other root type throws here,
                                                // after all lookups have passed.
                                                val layout = view as ConstraintLayout
                                                // Of the checked views only the two buttons, the
                                                // checkbox and the web view are kept; the
                                                // guidelines, the image and the text view are
                                                // checked for presence only.
                                                val holder = ImageCaptureRequester()
                                                holder.root = layout
                                                holder.dispatchSubtitle = firstButton
                                                holder.dispatchAction = secondButton
                                                holder.checkBox = checkBox
                                                holder.webView = webView
                                                binding = holder
                                                setContentView(binding.root as ConstraintLayout)

                                                // The URL uses the android_asset scheme, which
                                                // points into the app's bundled assets; the
                                                // dispatcher is given this activity and the code 6.
                                                PrivacyLinkHandler.handleLink(
                                                    this,
                                                    "file:///android_asset/fg_terms_of_use/FontgenicPrivacyPolicy",
                                                    ActionCallbackDispatcher(this, 6)
                                                )

                                                // The button is first enabled from the stored flag,
                                                // but the checkbox branch below sets it again, so
                                                // the checkbox value decides the final state.
                                                var initialValue = AppContext.getInstance().isSketchAndEditPolicyAgreedOnce()
                                                (binding.dispatchSubtitle as Button).isEnabled = initialValue

                                                initialValue = AppContext.getInstance().isSketchAndEditPolicyAgreedOnce()
                                                (binding.checkBox as CheckBox).isChecked = initialValue
                                                // Example: if the stored flag is false, the checkbox
                                                // starts unchecked and the first button is disabled
                                                // at 0.3 opacity; if it is true, the button is
                                                // enabled at full opacity.
                                                if (!(binding.checkBox as CheckBox).isChecked) {
                                                    (binding.dispatchSubtitle as Button).isEnabled = false
                                                    (binding.dispatchSubtitle as Button).alpha = 0.3f
                                                } else {
                                                    (binding.dispatchSubtitle as Button).isEnabled = true
                                                    (binding.dispatchSubtitle as Button).alpha = 1.0f
                                                }
                                                (binding.dispatchSubtitle as Button).setOnClickListener(PrivacyPolicyClickListener(this, 0))
                                                (binding.dispatchAction as Button).setOnClickListener(PrivacyPolicyClickListener(this, 1))
                                                (binding.checkBox as CheckBox).setOnCheckedChangeListener(ToggleCheckedListener(this, 0))
                                                // Returning here skips the throw that every failed
                                                // lookup falls through to.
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
        // getResourceName turns the numeric id into its package:type/entry name for the message.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
