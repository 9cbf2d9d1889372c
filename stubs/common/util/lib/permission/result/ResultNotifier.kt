// Stand-in for the permission library's ResultNotifier (tv.athena util permissions, renamed
// common.util.lib.permission in this code; no registry serves it): told when the settings screen
// opened for a permission returns, so it can check again.
package common.util.lib.permission.result

interface ResultNotifier {
    fun notifyResult()
}
