package mt.database.entity

/**
 * A Play product's details together with whether the user may buy it, as the billing services list them. Callers only pass it around in lists, so it has no members yet.
 */
class AugmentedSkuDetails
