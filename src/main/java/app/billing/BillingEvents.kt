/*
 * Empty interface in the billing package that declares no members.
 */
package app.billing

interface BillingEvents
