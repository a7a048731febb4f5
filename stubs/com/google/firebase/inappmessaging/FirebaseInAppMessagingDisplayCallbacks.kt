// Stand-in for Firebase In-App Messaging (firebase-inappmessaging(-display), not served): the callbacks handed to a display with each message.
package com.google.firebase.inappmessaging

interface FirebaseInAppMessagingDisplayCallbacks
