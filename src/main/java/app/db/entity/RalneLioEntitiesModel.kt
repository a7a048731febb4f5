/*
 * Serializable bundle of a RalneLioEntity and its AR detail records; each slot is nullable and
 * reassignable, so any may be absent.
 */
package app.db.entity

import java.io.Serializable

data class RalneLioEntitiesModel(
    var ralneLioEntity: RalneLioEntity?,
    var ar3DInfoEntity: Ar3DInfoEntity?,
    var arBgFilterInfoEntity: ArBgFilterInfo?,
    var arBubbleInfoEntity: ARBubbleInfoEntity?,
    var arDoodleInfoEntity: ARDoodleInfoEntity?,
    var arTextInfoEntity: ARTextInfoEntity?,
    var arSketchIconInfoEntity: ARSketchIconInfoEntity?
) : Serializable
