/*
 * Holds Gson-parsed response data, a nullable uid and list of upload URL entries.
 */
package com.elsadex.instaxsquarelink.api.responsemodel

import com.google.gson.annotations.SerializedName

data class Data (
    @SerializedName("imageUploadUrlAndUid") var imageUploadUrlAndUid:List<ImageUploadUrlAndUid>?,

    @SerializedName("uid") var uid:String?
)
