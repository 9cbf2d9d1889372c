// Stand-in for the permission library's BaseChecker (tv.athena util permissions, renamed
// common.util.lib.permission in this code; no registry serves it): holds the callbacks a check
// answers with — grantCallback() when the permission is held, denyCallback() otherwise.
package common.util.lib.permission.request

abstract class BaseChecker<T> {

    /** What a check answers with. */
    interface Action<T> {
        fun onResult(data: T)
    }

    private var grant: Action<T>? = null
    private var deny: Action<T>? = null

    fun onGranted(action: Action<T>?) = apply { grant = action }

    fun onDenied(action: Action<T>?) = apply { deny = action }

    fun grantCallback(): Action<T>? = grant

    fun denyCallback(): Action<T>? = deny
}
