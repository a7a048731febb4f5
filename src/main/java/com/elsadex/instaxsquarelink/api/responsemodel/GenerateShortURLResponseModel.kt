/*
 * Short-URL response holder; statusCode has no default and must be supplied.
 */
package com.elsadex.instaxsquarelink.api.responsemodel

data class GenerateShortURLResponseModel(
  var responseData: ResponseData? = ResponseData(),
  var statusCode: Int,
  var responseMessage: String? = null
)
