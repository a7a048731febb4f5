/*
 * Receives the chooser's callback broadcast naming the component the user picked, turns its
 * package into a display label and stores it in ImageEditorActivity.messageApp. onReceive hands
 * the component straight to resolveShareAppName, which catches any exception from the lookup or
 * the cast and counts it in retryCount before trying again or falling back to the package name.
 */
package com.elsadex.instaxsquarelink.util

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import app.jalnetec.display.ErrorCatalog
import reporting.reportFailure

class ApplicationSelectorReceiver : BroadcastReceiver() {
    /**
     * Shared by every call on this instance and not reset anywhere here, so failures from earlier
     * broadcasts to the same instance count toward the limit.
     */
    var retryCount = 0
    private val maxRetries = 2
    override fun onReceive(context: Context?, intent: Intent?) {
        val clickedComponent: ComponentName? = intent?.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT)
        resolveShareAppName(context, clickedComponent)
    }

    // Uses PackageManager to resolve the share target to a friendly app name.
    // On failure it retries once, then falls back to the package name.
    private fun resolveShareAppName(context: Context?, clickedComponent: ComponentName?) {
        try {
            val packageManager = context?.packageManager
            // A null component passes the text "null" as the package name, since toString on a
            // null reference yields that string.
            val applicationInfo = packageManager?.getApplicationInfo(clickedComponent?.packageName.toString(), PackageManager.GET_META_DATA)
            val applicationLabel = if (applicationInfo != null && packageManager != null) {
                packageManager.getApplicationLabel(applicationInfo)
            } else {
                null
            }
            // A null label, or a label that is some other CharSequence, makes this cast throw and
            // sends control to the catch block.
            ImageEditorActivity.messageApp = applicationLabel as String
        } catch (e: Exception) {
            // With maxRetries at 2, the first failure makes the count 1 and retries; a second
            // makes it 2 and takes the fallback.
            retryCount++
            if (retryCount < maxRetries) {
                resolveShareAppName(context, clickedComponent)
            } else {
                reportFailure(
                    ErrorCatalog.NW_PRINT_SHARE_APP_NAME_NOT_FOUND,
                    "Failed to get share app name for ${clickedComponent?.packageName}",
                )
                ImageEditorActivity.messageApp = clickedComponent?.packageName.toString()
            }
        }
    }
}
