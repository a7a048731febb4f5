package app.sorting

/**
 * An item ordered by its sort order.
 */
interface OrderedItem {
    val sortOrder: Int
}
