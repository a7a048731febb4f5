/*
 * Holds the "data" payload of a download response: a reference image URL, an integer arType, an
 * optional expiration date and the raw arDetails.
 */
package com.elsadex.instaxsquarelink.api.responsemodel

import com.elsadex.instaxsquarelink.api.apimodels.BgFilterInfoModel
import com.elsadex.instaxsquarelink.api.apimodels.BubbleInfoModel
import com.elsadex.instaxsquarelink.api.apimodels.DoodleInfoModel
import com.elsadex.instaxsquarelink.api.apimodels.SketchInfoModel
import com.elsadex.instaxsquarelink.api.apimodels.TextInfoModel
import com.elsadex.instaxsquarelink.api.apimodels.ThreeDInfoModel

data class DownloadRalneLioDataModel(
    var refImageUrl: String,
    var arType: Int,
    var expirationDate: String?,
    var arDetails: Any? = null,
    @Transient var ar3DModel: ThreeDInfoModel? = null,
    @Transient var bubbleInfo: BubbleInfoModel? = null,
    @Transient var doodleInfo: DoodleInfoModel? = null,
    @Transient var arSketch: SketchInfoModel? = null,
    @Transient var textInfo: TextInfoModel? = null,
    @Transient var bgFilterInfo: BgFilterInfoModel? = null
)
