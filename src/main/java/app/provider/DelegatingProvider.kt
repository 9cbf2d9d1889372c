/*
 * Singleton provider forwarding getCallback to delegate, returning null while delegate is unset.
 */
package app.provider

object DelegatingProvider : Provider {

    var delegate: Provider? = null

    override fun getCallback(): ActionCallback? {
        return delegate?.getCallback()
    }

}
