package app.db.entity

/** An AR print row with its content rows. */
typealias PrintEntitiesModel = RalneLioEntitiesModel
