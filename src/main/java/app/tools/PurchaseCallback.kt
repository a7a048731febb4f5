package app.tools

/**
 * Host of the stamp colour panel (DrawableListAdapter requires one). The screens open the panel
 * with isPurchased = true, so no item is locked and nothing is ever asked of the host.
 */
interface PurchaseCallback
