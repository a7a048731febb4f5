package com.elsadex.instaxsquarelink.api.responsemodel

//-----------------------Server response model
data class BrataLixUrlsDataModel(val arTypeImageUploadUrl:String,val refImageUploadUrl: String)
