/*
 * Holds only a private, empty map from a class to a list of classes.
 */
package app.billing

class BillingRegistry {
    private val serviceMaps: HashMap<Class<*>, List<Class<*>>> = hashMapOf()
}
