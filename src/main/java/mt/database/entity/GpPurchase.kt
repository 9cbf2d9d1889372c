package mt.database.entity

/**
 * One purchase made through Google Play. Callers only pass it around in lists, so it has no members yet.
 */
class GpPurchase
