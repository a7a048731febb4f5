package app.model

/** What ML Kit found on a print photo: faces, smiling faces, image labels and photo texts. */
class FaceResult {
    var faceCount: Int = 0
    var smilingCount: Int = 0
    var labels: ArrayList<String>? = null
    var texts: ArrayList<String>? = null

    val smileFaceCount: Int get() = smilingCount
    val photoTexts: ArrayList<String>? get() = texts
}
