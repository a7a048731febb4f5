// Stand-in for Firebase In-App Messaging (firebase-inappmessaging(-display), not served): TestDeviceHelper, which marks the device as a test device once a fetch holds a test campaign.
package com.google.firebase.inappmessaging.internal

import com.google.internal.firebase.inappmessaging.v1.sdkserving.FetchEligibleCampaignsResponse

class TestDeviceHelper {
    var isDeviceInTestMode = false
        private set

    fun processCampaignFetch(response: FetchEligibleCampaignsResponse) {
        if (!isDeviceInTestMode && response.messages.any { it.isTestCampaign }) {
            isDeviceInTestMode = true
        }
    }
}
