// Stand-in for the permission library's RequestListener (tv.athena util permissions, renamed
// common.util.lib.permission in this code; no registry serves it): told the grant results of a
// runtime permission request.
package common.util.lib.permission.request

interface RequestListener {
    fun onRequestResult(permissions: Array<String>, grantResults: IntArray)
}
