package app.model

/**
 * An item ordered by its rank.
 */
interface SizedItem {
    val rank: Int
}
