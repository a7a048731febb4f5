// Stand-in for Firebase In-App Messaging (firebase-inappmessaging(-display), not served): the display that takes one active message at a time (it draws no UI here).
package com.google.firebase.inappmessaging.display

import android.app.Activity
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks
import com.google.firebase.inappmessaging.model.InAppMessage

class FirebaseInAppMessagingDisplay {
    var inAppMessage: InAppMessage? = null
    var callbacks: FirebaseInAppMessagingDisplayCallbacks? = null

    companion object {
        /** Takes the message as the active one unless another is still active. */
        @JvmStatic
        fun a(
            display: FirebaseInAppMessagingDisplay,
            activity: Activity,
            inAppMessage: InAppMessage,
            callbacks: FirebaseInAppMessagingDisplayCallbacks
        ) {
            if (display.inAppMessage != null) return
            display.inAppMessage = inAppMessage
            display.callbacks = callbacks
        }
    }
}
