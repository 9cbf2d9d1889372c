package mt.database.entity

/**
 * A product as the app's server describes it, listed next to the Play products. Callers only pass it around in lists, so it has no members yet.
 */
class ProductInfo
