package app.webview

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build

/**
 * Runtime permission requests made for the web page. MainActivity checks the result against
 * [pending] and answers [callback].
 */
class PermissionHelper(val activity: Activity) {

    interface Callback {
        fun onPermissionsGranted(requestCode: Int)
        fun onPermissionsDenied(rejectedPerms: List<String>, requestCode: Int)
    }

    var hasPendingRequest = false
    val pending = ArrayList<String>()
    val granted = ArrayList<String>()
    lateinit var callback: Callback

    /**
     * Asks for those of [permissions] not yet granted. With all granted already, [callback] hears
     * of it at once.
     */
    fun requestPermissions(permissions: Array<String>, requestCode: Int) {
        pending.clear()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissions.filterTo(pending) {
                activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
            }
        }
        hasPendingRequest = pending.isNotEmpty()
        if (hasPendingRequest) {
            activity.requestPermissions(pending.toTypedArray(), requestCode)
        } else {
            callback.onPermissionsGranted(requestCode)
        }
    }

    companion object {
        /** Display labels of permissions, keyed by permission name. */
        var labels: HashMap<String, String>? = null
    }
}
