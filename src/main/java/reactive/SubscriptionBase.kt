package reactive

/** Base of the subscription holders that deliver the current mapping once. */
abstract class SubscriptionBase
