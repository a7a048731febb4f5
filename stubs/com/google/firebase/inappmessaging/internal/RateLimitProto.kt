// Stand-in for Firebase In-App Messaging (firebase-inappmessaging(-display), not served): the rate-limit counter message.
package com.google.firebase.inappmessaging.internal

class RateLimitProto private constructor() {
    class Counter(val value: Long, val startTimeEpoch: Long)
}
