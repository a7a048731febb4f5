package com.elsadex.instaxsquarelink.api.apimodels

/**
 * Gson fills mideNiaIconUrl by name, so the property name must match the JSON key.
 */
data class SketchInfoModel(
    var mideNiaIconUrl:String,
)
