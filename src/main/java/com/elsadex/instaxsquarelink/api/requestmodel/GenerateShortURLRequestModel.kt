/*
 * Short-URL request; code length defaults to 6 and productId to sq.
 */
package com.elsadex.instaxsquarelink.api.requestmodel

data class GenerateShortURLRequestModel(
    var redirectUrl: String,
    var shortCodeLength: Int = 6,
    var productId: String = "sq"
)
