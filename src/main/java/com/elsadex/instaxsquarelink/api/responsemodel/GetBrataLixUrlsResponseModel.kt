package com.elsadex.instaxsquarelink.api.responsemodel

import com.google.gson.annotations.SerializedName

/**
 * "data" maps to brataLixUrlsDataModel; status stays -111 if the response omits it.
 */
data class GetBrataLixUrlsResponseModel(
  @SerializedName("data")
  var brataLixUrlsDataModel: BrataLixUrlsDataModel? = null,
  override var message: String = "",
  override var status: Int = -111
) : ResponseModel()
