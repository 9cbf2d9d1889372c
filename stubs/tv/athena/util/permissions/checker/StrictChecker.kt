// Stand-in for tv.athena.util.permissions.checker.StrictChecker (athena util SDK, not served by
// any registry). PermissionHelper only builds it; no member of it is called in this code.
package tv.athena.util.permissions.checker

class StrictChecker
