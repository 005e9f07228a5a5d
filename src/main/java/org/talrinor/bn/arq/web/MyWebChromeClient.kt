/*
 * Connects web-page requests to Android. A file upload opens a system chooser started for result
 * with code 222, and the chosen Uris come back through onActivityResult, which the activity
 * forwards here. uploadMessageAboveL carries the page's callback between the launch and that
 * result. A page request for audio capture becomes a RECORD_AUDIO request through
 * PermissionHelper, and its callback then grants or denies the page's request. When a load reaches
 * 100 percent, the model's openRequested and fullscreen flags are cleared.
 */
package org.talrinor.bn.arq.web

import android.Manifest
import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.Toast
import base.BaseActivity
import app.webview.PermissionHelper
import app.webview.WebViewModel

class MyWebChromeClient(
    var activity: BaseActivity,
    var viewModel: WebViewModel,
    activityNonVideo: View,
    viewNonVideoLayout: ViewGroup,
    videoLayout: View,
    webView: VideoEnabledWebView,
    permissionHelper: PermissionHelper
) :
    VideoEnabledWebChromeClient(activityNonVideo, viewNonVideoLayout, videoLayout, webView) {

    var permissionHelper: PermissionHelper
    /**
     * Holds the page's upload callback from the chooser launch until the result arrives; null
     * means no upload is waiting.
     */
    var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    val FILE_CHOOSER_RESULT_CODE = 222
    val MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 255


    init {
        this.permissionHelper = permissionHelper
    }

    private fun openFileChooserActivity(fileChooserParams: FileChooserParams, uploadMsg: ValueCallback<Array<Uri>>):Boolean {

        if (uploadMessageAboveL != null) {
            uploadMessageAboveL = null
        }

        //intent filter for attached files
        var i = Intent(Intent.ACTION_PICK)
        // This assumes acceptTypes has at least one entry; the first entry alone picks the intent
        // type.
        i.type= fileChooserParams.acceptTypes[0];
        i.putExtra(Intent.EXTRA_MIME_TYPES, fileChooserParams.acceptTypes)
        //intent for chooser
        var chooserIntent: Intent
        val j: Intent
        // Audio uses ACTION_OPEN_DOCUMENT; other types use ACTION_GET_CONTENT limited to openable
        // items. Both set the type to a wildcard and narrow it with EXTRA_MIME_TYPES.
        if(fileChooserParams.acceptTypes[0] == "audio/*") {
            j = Intent(Intent.ACTION_OPEN_DOCUMENT)
            j.type = "*/*"
            j.putExtra(Intent.EXTRA_MIME_TYPES, fileChooserParams.acceptTypes)
        }else {
            j = Intent(Intent.ACTION_GET_CONTENT)
            j.addCategory(Intent.CATEGORY_OPENABLE)
            j.type = "*/*"
            j.putExtra(Intent.EXTRA_MIME_TYPES, fileChooserParams.acceptTypes)
        }
        chooserIntent = Intent.createChooser(j, "انتخاب فایل")
        // The ACTION_PICK intent shows as an extra choice next to the chooser's targets.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(i))
        uploadMessageAboveL = uploadMsg
        try {
            activity.startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE)
        } catch (e: ActivityNotFoundException) {
            // If no activity can handle the chooser, the callback is dropped and false is
            // returned, telling the WebView that no chooser was shown.
            uploadMessageAboveL = null
            Toast.makeText(activity, "Cannot open file chooser", Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes, or with no upload waiting, are ignored.
        if (requestCode != FILE_CHOOSER_RESULT_CODE || null == uploadMessageAboveL) return
        // parseResult gives null when the user cancels or no data returns, and the page receives
        // that null.
        uploadMessageAboveL?.onReceiveValue(
            FileChooserParams.parseResult(
                resultCode,
                data
            )
        )
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onPermissionRequest(request: PermissionRequest) {
        // Only audio capture starts a request; other resources in the same request are neither
        // granted nor denied here.
        for (perm in request.resources) if (perm == PermissionRequest.RESOURCE_AUDIO_CAPTURE) {
            // The helper keeps a single callback, so each audio request replaces the previous one.
            permissionHelper.callback = PermissionRequestCallback(request)
            permissionHelper.requestPermissions(
                arrayOf(Manifest.permission.RECORD_AUDIO),
                MY_PERMISSIONS_REQUEST_RECORD_AUDIO
            )
        }
    }

    class PermissionRequestCallback(private val request: PermissionRequest) :
        PermissionHelper.Callback {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onPermissionsGranted(requestCode: Int) {
            // Only audio capture is granted, matching the one resource that was requested.
            request.grant(arrayOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE))
        }

        override fun onPermissionsDenied(rejectedPerms: List<String>, requestCode: Int) {
            request.deny()
        }
    }

    // onProgress
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        if (newProgress == 100) {
            // The !! operators require both LiveData values to be non-null when a page finishes
            // loading.
            if (viewModel.openRequested.value!!) viewModel.openRequested.setValue(false)
            if (viewModel.fullscreen.value!!) viewModel.fullscreen.setValue(false)
        }
    }

    // File Chooser
    @TargetApi(Build.VERSION_CODES.KITKAT)
    //API 21 version of method
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // Both arguments are asserted non-null before the chooser opens.
        return openFileChooserActivity(fileChooserParams!!, filePathCallback!!)
    }
}
