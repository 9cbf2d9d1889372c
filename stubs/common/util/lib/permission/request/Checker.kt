// Stand-in for the permission library's Checker marker (tv.athena util permissions, renamed
// common.util.lib.permission in this code; no registry serves it): a check of a special permission.
package common.util.lib.permission.request

interface Checker
