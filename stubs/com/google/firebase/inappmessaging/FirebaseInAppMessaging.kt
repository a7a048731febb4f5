// Stand-in for Firebase In-App Messaging (firebase-inappmessaging(-display), not served): FirebaseInAppMessaging, which hands triggered messages to the registered display.
package com.google.firebase.inappmessaging

import com.google.firebase.inappmessaging.model.TriggeredInAppMessage

class FirebaseInAppMessaging {
    private var display: FirebaseInAppMessagingDisplay? = null

    fun setMessageDisplayComponent(display: FirebaseInAppMessagingDisplay?) {
        this.display = display
    }

    companion object {
        /** Shows a triggered message on the registered display; without one it is dropped. */
        @JvmStatic
        fun a(inAppMessaging: FirebaseInAppMessaging, triggered: TriggeredInAppMessage) {
            inAppMessaging.display?.displayMessage(triggered.inAppMessage, object : FirebaseInAppMessagingDisplayCallbacks {})
        }
    }
}
