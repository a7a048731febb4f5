/*
 * Holds one integer 3D model identifier as a mutable property.
 */
package com.elsadex.instaxsquarelink.api.apimodels

data class ThreeDInfoModel(
    var model3dId:Int,
)
