/*
 * Shows a privacy policy screen and holds the steps that run after acceptance. onCreate inflates
 * the layout and checks each expected child. It wraps the root, two RelativeLayouts, a link text,
 * two untyped views and a web view in an ActivityBinding and sets it as content. For the CN and WW
 * regions one layout is hidden and the link text is replaced; an asset URL and an ActionLambda
 * then go to PrivacyLinkHandler.handleLink, and both layouts get PrivacyAcceptClickListener
 * instances. navigateAfterAccept records the flags in AppContext, opens the guidance or the top
 * screen, and finishes; start launches this screen from another activity.
 */
package com.elsadex.instaxsquarelink.ui.startup

import app.ar.actions.ActionLambda
import bindings.ActivityBinding
import app.jalnetec.display.Region
import core.AppContext
import app.splash.PrivacyAcceptClickListener
import app.splash.PrivacyLinkHandler
import app.jalnetec.ui.UiUtils

import com.elsadex.instaxsquarelink.ui.guidance.GuidanceActivity
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

class PrivacyPolicyActivity : PrivacyLinkHandler() {
    /**
     * Assigned once all thirteen lookups pass; its regionLayout, layout and linkText are used
     * after the content is set.
     */
    lateinit var binding: ActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(2131558457, null, false)
        // Each required child is looked up in turn; the id of the first missing one is reported.
        var missingId = 2131361979
        if (UiUtils.findChildViewById(2131361979, view) as Guideline? != null) {
            missingId = 2131362072
            // This LinearLayout and the guidelines are only checked for presence; a view of
            // another type found under one of these ids throws ClassCastException.
            if (UiUtils.findChildViewById(2131362072, view) as LinearLayout? != null) {
                missingId = 2131362132
                val firstLayout = UiUtils.findChildViewById(2131362132, view) as RelativeLayout?
                if (firstLayout != null) {
                    missingId = 2131362134
                    val secondLayout = UiUtils.findChildViewById(2131362134, view) as RelativeLayout?
                    if (secondLayout != null) {
                        missingId = 2131362688
                        if (UiUtils.findChildViewById(2131362688, view) as Guideline? != null) {
                            missingId = 2131362906
                            if (UiUtils.findChildViewById(2131362906, view) as Guideline? != null) {
                                missingId = 2131363105
                                val linkText = UiUtils.findChildViewById(2131363105, view) as TextView?
                                if (linkText != null) {
                                    missingId = 2131363107
                                    if (UiUtils.findChildViewById(2131363107, view) as TextView? != null) {
                                        missingId = 2131363112
                                        if (UiUtils.findChildViewById(2131363112, view) as TextView? != null) {
                                            missingId = 2131363155
                                            if (UiUtils.findChildViewById(2131363155, view) as Guideline? != null) {
                                                missingId = 2131363257
                                                // Found without a cast, these two accept any view
                                                // type and are stored as plain views.
                                                val firstView = UiUtils.findChildViewById(2131363257, view)
                                                if (firstView != null) {
                                                    missingId = 2131363258
                                                    val secondView = UiUtils.findChildViewById(2131363258, view)
                                                    if (secondView != null) {
                                                        missingId = 2131363284
                                                        val webView = UiUtils.findChildViewById(2131363284, view) as WebView?
                                                        if (webView != null) {
                                                            // The root is cast inside the constructor call, so a
                                                            // root that is not a ConstraintLayout throws here
                                                            // after all lookups pass.
                                                            binding = ActivityBinding(
                                                                view as ConstraintLayout, firstLayout, secondLayout,
                                                                linkText, firstView, secondView, webView
                                                            )
                                                            setContentView(binding.root as ConstraintLayout)

                                                            // GONE removes the layout from layout passes and
                                                            // stops it from receiving touches, so in CN or WW
                                                            // the listener attached to it below cannot be
                                                            // triggered by a tap.
                                                            if (AppContext.getInstance().appRegion == Region.CN || AppContext.getInstance().appRegion == Region.WW) {
                                                                (binding.regionLayout as RelativeLayout).visibility = View.GONE
                                                            }
                                                            // The same region test runs again, so for CN and WW
                                                            // the hidden layout and the replaced text always
                                                            // apply together; other regions keep the layout and
                                                            // the text from the layout file.
                                                            if (AppContext.getInstance().appRegion == Region.CN || AppContext.getInstance().appRegion == Region.WW) {
                                                                (binding.linkText as TextView).text = this.getString(2131952290)
                                                            }
                                                            // The URL uses the android_asset scheme, which
                                                            // points into the app's bundled assets; ActionLambda
                                                            // receives the binding, this activity and the code
                                                            // 3.
                                                            PrivacyLinkHandler.handleLink(
                                                                this,
                                                                "file:///android_asset/fg_terms_of_use/privacy_policy",
                                                                ActionLambda(binding, this, 3)
                                                            )
                                                            (binding.layout as RelativeLayout).setOnClickListener(PrivacyAcceptClickListener(this, 0))
                                                            (binding.regionLayout as RelativeLayout).setOnClickListener(PrivacyAcceptClickListener(this, 1))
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
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    /**
     * Stores the acceptance flags on the AppContext singleton, then picks the next screen from the
     * isFirstGuidanceCompleted preference and finishes this activity. Example: if that key was
     * never written, getBoolean returns the default false and GuidanceActivity opens with
     * GuidanceType 0; once the key holds true, TopScreenActivity opens instead.
     */
    fun navigateAfterAccept() {
        // All of these setters run on one instance from getInstance(), in this order, before any
        // screen is started.
        AppContext.getInstance().apply {
            setTermsAndConditionOpted(true)
            clearFirstRun()
            setLatestTermsAccepted(true)
            markLogDescriptionShown()
            markRegionSelected()
            markLogDescriptionShown()
        }
        val isFirstGuidanceCompleted =
            AppContext.getInstance().preferences.getBoolean("isFirstGuidanceCompleted", false)
        if (!isFirstGuidanceCompleted) {
            val intent = Intent(this, GuidanceActivity::class.java)
            intent.putExtra("GuidanceType", 0)
            startActivity(intent)
        } else {
            val intent = Intent(this, TopScreenActivity::class.java)
            // The flags are combined, as where the other screens open the top screen.
            intent.flags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // The extra is the literal four-letter text null, not a null value, so any code that
            // reads this extra gets a non-null string.
            intent.putExtra("pushRedirectUrl", "null")
            startActivity(intent)
        }
        // finish() removes this screen from the back stack, so pressing Back on the next screen
        // does not return to the policy.
        finish()
    }

    companion object {
        const val INITIAL_VALUE = 0

        /** Opens the privacy policy from [activity]. */
        @JvmStatic
        fun start(activity: Activity) {
            // No extras or flags are added, so the new screen opens in the caller's task, on top
            // of the caller.
            activity.startActivity(Intent(activity, PrivacyPolicyActivity::class.java))
        }
    }
}
