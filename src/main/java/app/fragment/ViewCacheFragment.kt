/*
 * Abstract fragment adding nothing to PermissionBaseFragment; subclasses inherit its behaviour
 * unchanged.
 */
package app.fragment

import com.ui.fragment.PermissionBaseFragment

abstract class ViewCacheFragment : PermissionBaseFragment()
