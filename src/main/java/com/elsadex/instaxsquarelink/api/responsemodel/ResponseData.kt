package com.elsadex.instaxsquarelink.api.responsemodel

/**
 * Mutable pair of nullable shortlink and deeplink strings.
 */
data class ResponseData(var shortlink: String? = null,
                        var deeplink: String? = null)
