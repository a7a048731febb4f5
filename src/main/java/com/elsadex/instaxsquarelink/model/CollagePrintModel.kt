/*
 * Copies a collage's thumbnails, layout file and name from JSON at construction; any missing key
 * throws JSONException.
 */
package com.elsadex.instaxsquarelink.model

import org.json.JSONObject

class CollagePrintModel(json: JSONObject) {
    var thumbnailLarge: String = json.getString("thumbnail_large")
    var thumbnailSmall: String = json.getString("thumbnail_small")
    var layoutFile: String = json.getString("layout_file")
    var name: String = json.getString("name")
}
