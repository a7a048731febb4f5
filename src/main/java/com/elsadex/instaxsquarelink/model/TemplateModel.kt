/*
 * Starts as empty strings and false; setValue then overwrites all five fields from a template JSON
 * entry, and a missing key throws JSONException partway, leaving earlier fields already set.
 */
package com.elsadex.instaxsquarelink.model

import org.json.JSONObject

class TemplateModel {
    var frameEdit: String = ""
    var framePrint: String = ""
    var thumbnail: String = ""
    var name: String = ""
    var isNewTemplate: Boolean = false

    fun setValue(json: JSONObject) {
        frameEdit = json.getString("frame_edit")
        framePrint = json.getString("frame_print")
        thumbnail = json.getString("thumbnail")
        name = json.getString("name")
        isNewTemplate = json.getBoolean("is_new")
    }

}
