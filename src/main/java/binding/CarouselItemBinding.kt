package binding

/**
 * A bound item layout of the home carousel or the print history; the holder keeps it to reach
 * the item's views.
 */
interface CarouselItemBinding
