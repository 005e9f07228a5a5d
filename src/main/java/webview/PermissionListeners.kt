package webview

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.webview.PermissionHelper

/** "Grant": asks again for the permissions still refused. */
class RetryPermissionListener(
    private val helper: PermissionHelper,
    private val requestCode: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        helper.requestPermissions(helper.pending.toTypedArray(), requestCode)
    }
}

/** "Cancel": the request is refused. */
class CancelRequestListener(
    private val helper: PermissionHelper,
    private val requestCode: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        helper.hasPendingRequest = false
        helper.callback.onPermissionsDenied(ArrayList(helper.pending), requestCode)
    }
}

/** "Go to settings": the user can only grant a permission asked never again in the app's settings. */
class SettingsPermissionListener(
    private val helper: PermissionHelper,
    private val activity: Activity
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        helper.hasPendingRequest = false
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }
}

/** "Cancel" after a never-ask-again refusal: the request is refused, as with [CancelRequestListener]. */
class CancelSettingsListener(
    helper: PermissionHelper,
    requestCode: Int
) : DialogInterface.OnClickListener by CancelRequestListener(helper, requestCode)
