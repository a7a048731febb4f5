/*
 * Holds one text element's content, font, size, animation, colour, rotation, position, box size
 * and alignment.
 */
package com.elsadex.instaxsquarelink.api.apimodels

data class TextInfoModel(
    var textContent:String,
    var fontName:String,
    var fontSize:Float,
    var animation:Int,
    var textColor:String,
    var rotation:Float,
    var textXAxis:Float,
    var textYAxis:Float,
    var textWidth:Float,
    var textHeight:Float,
    var alignmentType:Int,
)
