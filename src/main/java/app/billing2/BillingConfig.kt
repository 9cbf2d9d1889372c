package app.billing2

/**
 * The billing settings handed to IBillingConfigService.setBillingConfig. Callers only pass it on, so it
 * has no members yet.
 */
class BillingConfig
