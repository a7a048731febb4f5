// Stand-in for Firebase In-App Messaging (firebase-inappmessaging(-display), not served): AnalyticsEventsManager, which keeps the analytics events that trigger fetched campaigns.
package com.google.firebase.inappmessaging.internal

import com.google.internal.firebase.inappmessaging.v1.sdkserving.FetchEligibleCampaignsResponse

class AnalyticsEventsManager {
    var contextualTriggers: Set<String> = emptySet()
        private set

    fun updateContextualTriggers(response: FetchEligibleCampaignsResponse) {
        contextualTriggers = response.messages.flatMapTo(HashSet()) { it.triggeringEvents }
    }
}
