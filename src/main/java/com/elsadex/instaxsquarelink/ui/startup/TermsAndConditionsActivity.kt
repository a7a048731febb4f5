package com.elsadex.instaxsquarelink.ui.startup

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import app.ar.actions.ActionLambda
import com.elsadex.instaxsquarelink.R
import compat.ColorCompat
import app.listeners.ActionClickListener
import listeners.BackPressHandler
import app.splash.PrivacyLinkHandler
import app.jalnetec.ui.UiUtils
import app.dispatch.BackgroundFilterEditor

/**
 * Shows the terms of use from bundled assets in a WebView, with a continue button below it.
 */
class TermsAndConditionsActivity : PrivacyLinkHandler() {

    /**
     * View binding instance for accessing the UI elements in the layout.
     * Initialized in onCreate() when the activity's layout is inflated.
     */
    lateinit var binding: BackgroundFilterEditor

    // ------------------ Companion Object ------------------

    companion object {
        const val initialState: Int = 0
    }

    // ------------------ Lifecycle Methods ------------------

    /**
     * Handles the back button press by delegating to the dispatcher.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        this.onBackPressedDispatcher.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflate the layout and check its required views
        val view = layoutInflater.inflate(R.layout.activity_terms_and_conditions, null, false)
        // Id of the first required view found missing
        var missingId = R.id.bottom_guideline
        // missingId is set before each lookup, so an early return@run leaves the id of the first
        // absent view for the throw below. The check order decides which id gets reported.
        run {
            if (UiUtils.findChildView(R.id.bottom_guideline, view) as Guideline? == null) return@run
            missingId = R.id.content_layout
            if (UiUtils.findChildView(R.id.content_layout, view) as ConstraintLayout? == null) return@run
            missingId = R.id.continue_button
            val continueButton = UiUtils.findChildView(R.id.continue_button, view) as RelativeLayout? ?: return@run
            missingId = R.id.left_guideline
            if (UiUtils.findChildView(R.id.left_guideline, view) as Guideline? == null) return@run
            missingId = R.id.right_guideline
            if (UiUtils.findChildView(R.id.right_guideline, view) as Guideline? == null) return@run
            missingId = R.id.terms_text
            if (UiUtils.findChildView(R.id.terms_text, view) as TextView? == null) return@run
            missingId = R.id.top_guideline
            if (UiUtils.findChildView(R.id.top_guideline, view) as Guideline? == null) return@run
            missingId = R.id.title_text
            if (UiUtils.findChildView(R.id.title_text, view) as TextView? == null) return@run
            missingId = R.id.top_divider
            val topDivider = UiUtils.findChildView(R.id.top_divider, view) ?: return@run
            missingId = R.id.bottom_divider
            val bottomDivider = UiUtils.findChildView(R.id.bottom_divider, view) ?: return@run
            missingId = R.id.web_view
            val webView = UiUtils.findChildView(R.id.web_view, view) as WebView? ?: return@run

            // Set up the view binding holder
            val layout = view as ConstraintLayout
            // Only these five views are kept. The other lookups only check that the layout
            // contains them.
            this.binding = BackgroundFilterEditor(layout, continueButton, topDivider, bottomDivider, webView)

            // Set the content view to the root of the binding
            this.setContentView(layout)

            // Access the decor view (root view) and set its background color
            val decorView: View = this.getWindow().getDecorView()
            decorView.setBackgroundColor(ColorCompat.getColor(this, R.color.black))

            // Load the bundled terms page
            val binding = this.binding
            val lambda = ActionLambda(binding, this, 5)
            PrivacyLinkHandler.handleLink(this, "file:///android_asset/fg_terms_of_use/TermsAndConditions", lambda)

            // Set the onClickListener for the continue button
            val listener = ActionClickListener(this, 8)
            val tappableView = binding.continueButton as RelativeLayout
            tappableView.setOnClickListener(listener)

            // Register the OnBackPressedDispatcher
            onBackPressedDispatcher.addCallback(this, BackPressHandler(this, 3))
            // Reached only when every lookup succeeded, so the throw below is skipped.
            return
        }
        // Reached only when a lookup inside run returned null.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

}
