/*
 * Doodle image URL, empty by default, plus animation and scale.
 */
package com.elsadex.instaxsquarelink.api.apimodels

data class DoodleInfoModel(
    var doodleImageUrl:String = "",
    var animation:Int,
    var scaleFactor:Float,
)
