// Stand-in for Firebase In-App Messaging (firebase-inappmessaging(-display), not served): the display component interface.
package com.google.firebase.inappmessaging

import com.google.firebase.inappmessaging.model.InAppMessage

interface FirebaseInAppMessagingDisplay {
    fun displayMessage(inAppMessage: InAppMessage, callbacks: FirebaseInAppMessagingDisplayCallbacks)
}
