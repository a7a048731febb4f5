package com.elsadex.instaxsquarelink.api.responsemodel

/**
 * Base type requiring subclasses to expose a mutable message and integer status.
 */
abstract class ResponseModel {
    abstract var message: String

    abstract var status: Int
}
