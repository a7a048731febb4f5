package app.db.entity

import java.io.Serializable

/** The background filter of an AR print (table ARBgFilterInfo). */
data class ArBgFilterInfo(
    @JvmField
    var uid: Int,
    @JvmField
    val bgFilterType: Int,
    @JvmField
    var ralneLioFkId: Int
) : Serializable {
    /** The filter id, as the history screens read it (a FilterMode ordinal). */
    val filterId: Int get() = bgFilterType
}
