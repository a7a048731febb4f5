/*
 * Holds a URL reply as a plain string.
 */
package com.elsadex.instaxsquarelink.api.responsemodel

/**
 * statusCode stays -111 until a value is assigned.
 */
data class GetURLResponseModel(
  var responseData: String? = null,
  var responseMessage: String = "",
  var statusCode: Int = -111
)
