package app.imageeditor.ui

/** One uploaded image of a network print as the server is told of it. */
typealias StickerData = com.elsadex.instaxsquarelink.api.requestmodel.ImageDetailArray

/** One upload slot the server gave for a network print image. */
typealias BulkPrintItem = com.elsadex.instaxsquarelink.api.responsemodel.ImageUploadUrlAndUid
