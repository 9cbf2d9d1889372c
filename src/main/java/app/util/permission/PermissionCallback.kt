package app.util.permission

/**
 * The outcome of a runtime-permission request made through [PermissionRequestHelper]: granted
 * once every asked permission is held, denied otherwise.
 */
interface PermissionCallback {
    fun onGranted()

    fun onDenied()
}
