// Stand-in for Firebase In-App Messaging (firebase-inappmessaging(-display), not served): a campaign as fetched (its triggering analytics events and whether it is a test campaign).
package com.google.internal.firebase.inappmessaging.v1

class CampaignProto private constructor() {
    class ThickContent(val isTestCampaign: Boolean, val triggeringEvents: List<String>)
}
