/*
 * Pairs a required bubble type with an image URL defaulting empty.
 */
package com.elsadex.instaxsquarelink.api.apimodels

data class BubbleInfoModel(
    var bubbleImageUrl:String = "",
    var bubbleType:Int,
)
