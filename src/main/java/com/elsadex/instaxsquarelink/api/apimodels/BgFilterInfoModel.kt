/*
 * Holds one integer filter type as a mutable data-class property.
 */
package com.elsadex.instaxsquarelink.api.apimodels

data class BgFilterInfoModel(
    var filterType:Int,
)
