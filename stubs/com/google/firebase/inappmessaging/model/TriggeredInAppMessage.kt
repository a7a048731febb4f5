// Stand-in for Firebase In-App Messaging (firebase-inappmessaging(-display), not served): a message with the event that triggered it.
package com.google.firebase.inappmessaging.model

class TriggeredInAppMessage(val inAppMessage: InAppMessage, val triggeringEvent: String)
