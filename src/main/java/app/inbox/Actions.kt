package app.inbox

/** The inbox and anniversary actions of [HomeFeatureListingGridView], under the names their callers use. */
typealias Task2 = HomeFeatureListingGridView

typealias AnniversaryItemAction = HomeFeatureListingGridView
