// Stand-in for Firebase In-App Messaging (firebase-inappmessaging(-display), not served): InAppMessageStreamManager's campaign filter.
package com.google.firebase.inappmessaging.internal

import com.google.internal.firebase.inappmessaging.v1.CampaignProto

object InAppMessageStreamManager {
    /** Whether the campaign is triggered by the event. */
    @JvmStatic
    fun j(event: String, content: CampaignProto.ThickContent): Boolean = event in content.triggeringEvents
}
