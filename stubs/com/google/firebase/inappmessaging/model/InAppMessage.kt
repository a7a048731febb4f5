// Stand-in for Firebase In-App Messaging (firebase-inappmessaging(-display), not served): a message model.
package com.google.firebase.inappmessaging.model

abstract class InAppMessage
