package com.elsadex.instaxsquarelink.api.apimodels

import com.google.gson.Gson
import org.json.JSONObject

// Converts a map-backed object into the requested model type through a JSON round trip.
public inline fun <reified T> Any.toARModel(): T{
    val gson = Gson()

    // A receiver that is not a Map casts to null, serializes as "null", and JSONObject then
    // throws.
    return gson.fromJson(JSONObject(Gson().toJson(this as? Map<*, *>)).toString(), T::class.java)
}
