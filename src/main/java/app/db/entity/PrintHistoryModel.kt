/*
 * Pairs an image history record with an optional print entities model, serializable as one object.
 */
package app.db.entity

data class PrintHistoryModel(
    val imageHistoryEntity: ImageHistoryEntity,
    var ralneLioEntitiesModel: PrintEntitiesModel?
) : java.io.Serializable
