package com.elsadex.instaxsquarelink.api.requestmodel

/** Local paths of an AR print's two images and whether each has been uploaded yet. */
data class UpdateBrataLixRequestModel(
    var refImageSavedPath: String? = null,
    var arTypeImageSavedPath: String? = null,
    var isRefImageUploaded: Boolean = false,
    var isARTypeImageUploaded: Boolean = false
)
