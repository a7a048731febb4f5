package app.db.entity

import java.io.Serializable

/** The 3D model shown by an AR print (table AR3DModelInfo). */
data class Ar3DInfoEntity(
    @JvmField
    var uid: Int,
    @JvmField
    val model3dId: Int,
    @JvmField
    var ralneLioFkId: Int
) : Serializable {
    /** The model id, as the history screens read it (a [decoration.DecorationType] value). */
    val modelId: Int get() = model3dId
    val decorationType: Int get() = model3dId
}
