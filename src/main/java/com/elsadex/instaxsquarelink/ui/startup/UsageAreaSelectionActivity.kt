/*
 * Builds the usage-area selection screen by inflating its layout, confirming that every required
 * view exists, and keeping the interactive ones in an ActivityBinding. The continue layout starts
 * disabled and gets a click listener. Check changes in the area radio group go to a
 * UsageAreaCheckListener that holds this activity. If any view is missing, creation stops with a
 * NullPointerException that names the first absent id.
 */
package com.elsadex.instaxsquarelink.ui.startup

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import bindings.ActivityBinding
import com.elsadex.instaxsquarelink.R
import base.HostActivity
import app.listeners.ActionClickListener
import app.splash.UsageAreaCheckListener
import app.jalnetec.ui.UiUtils

class UsageAreaSelectionActivity : HostActivity() {

    // ------------------ Properties ------------------

    /** View binding instance to access the layout's views. */
    lateinit var binding: ActivityBinding

    // ------------------ Companion Object ------------------

    companion object {
        const val initialState: Int = 0
    }

    // ------------------ Lifecycle Methods ------------------

    /**
     * Called when the activity is first created.
     * Inflates the layout, sets the content view, and initializes UI bindings and listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflate the layout and check its required views
        val view = layoutInflater.inflate(R.layout.activity_usage_area_selection, null, false)
        // Id of the first required view found missing
        var missingId = R.id.bottom_guideline
        // The run block acts as an early-exit scope. Each step sets missingId to the id it is
        // about to look up, so a null lookup leaves the block through return@run with that id
        // recorded. For example, if content_layout is absent, the check for bottom_guideline
        // passes, missingId becomes R.id.content_layout, and control falls through to the throw.
        run {
            if (UiUtils.findChildView(R.id.bottom_guideline, view) as Guideline? == null) return@run
            missingId = R.id.content_layout
            if (UiUtils.findChildView(R.id.content_layout, view) as ConstraintLayout? == null) return@run
            missingId = R.id.continue_layout
            // Only the continue layout, the first and third area buttons, the radio group and the
            // two dividers are captured for the binding. The remaining views, including the second
            // area button, are checked for presence only.
            val continueLayout = UiUtils.findChildView(R.id.continue_layout, view) as RelativeLayout? ?: return@run
            missingId = R.id.description_text
            if (UiUtils.findChildView(R.id.description_text, view) as TextView? == null) return@run
            missingId = R.id.first_area_button
            val firstAreaButton = UiUtils.findChildView(R.id.first_area_button, view) as RadioButton? ?: return@run
            missingId = R.id.second_area_button
            if (UiUtils.findChildView(R.id.second_area_button, view) as RadioButton? == null) return@run
            missingId = R.id.left_guideline
            if (UiUtils.findChildView(R.id.left_guideline, view) as Guideline? == null) return@run
            missingId = R.id.area_radio_group
            val areaGroup = UiUtils.findChildView(R.id.area_radio_group, view) as RadioGroup? ?: return@run
            missingId = R.id.area_layout
            if (UiUtils.findChildView(R.id.area_layout, view) as LinearLayout? == null) return@run
            missingId = R.id.right_guideline
            if (UiUtils.findChildView(R.id.right_guideline, view) as Guideline? == null) return@run
            missingId = R.id.subtitle_text
            if (UiUtils.findChildView(R.id.subtitle_text, view) as TextView? == null) return@run
            missingId = R.id.top_guideline
            if (UiUtils.findChildView(R.id.top_guideline, view) as Guideline? == null) return@run
            missingId = R.id.title_text
            if (UiUtils.findChildView(R.id.title_text, view) as TextView? == null) return@run
            missingId = R.id.third_area_button
            val thirdAreaButton = UiUtils.findChildView(R.id.third_area_button, view) as RadioButton? ?: return@run
            missingId = R.id.top_divider
            val topDivider = UiUtils.findChildView(R.id.top_divider, view) ?: return@run
            missingId = R.id.bottom_divider
            val bottomDivider = UiUtils.findChildView(R.id.bottom_divider, view) ?: return@run

            // Hold the inflated view components in the binding class
            this.binding = ActivityBinding(
                view as ConstraintLayout,
                continueLayout,
                firstAreaButton,
                areaGroup,
                thirdAreaButton,
                topDivider,
                bottomDivider
            )
            // The root is the same inflated ConstraintLayout passed to the binding above, so this
            // cast cannot fail here.
            setContentView(binding.root as ConstraintLayout)

            // Disable the "Continue" button by default
            (binding.continueLayout as RelativeLayout).setEnabled(false)

            // Set a click listener on the "Continue" button
            val clickListener = ActionClickListener(this, 9)
            // The listener is attached even though the layout has just been disabled; Android does
            // not invoke a click listener on a disabled view.
            val continueButton = binding.continueLayout as RelativeLayout
            continueButton.setOnClickListener(clickListener)

            // Add a listener to track user selection of a usage area radio button
            val radioGroupListener = UsageAreaCheckListener(this)
            val selectionGroup = binding.radioGroup as RadioGroup

            // This is registered after the binding and content view are set, so the listener never
            // sees a half-built screen.
            selectionGroup.setOnCheckedChangeListener(radioGroupListener)
            // Returning here skips the throw below, which is reached only when some lookup inside
            // the block returned null.
            return
        }
        // getResourceName gives the full "package:type/entry" form, so the message identifies
        // exactly which layout id was missing.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
