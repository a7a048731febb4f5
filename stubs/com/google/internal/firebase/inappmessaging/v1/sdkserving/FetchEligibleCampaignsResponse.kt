// Stand-in for Firebase In-App Messaging (firebase-inappmessaging(-display), not served): the campaign fetch response.
package com.google.internal.firebase.inappmessaging.v1.sdkserving

import com.google.internal.firebase.inappmessaging.v1.CampaignProto

class FetchEligibleCampaignsResponse(val messages: List<CampaignProto.ThickContent>)
