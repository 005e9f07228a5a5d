/*
 * Hosts the web view screen and routes system events to its WebViewModel. The activity is its own
 * ViewModelProvider.Factory, so the model is built from the activity and the bound web view. A
 * deep link rewritten to http becomes the model's lastUrl, but only when its host matches the
 * start page's host. Permission results are checked against the file-chooser helper's pending
 * list, which leads to a retry or settings dialog for denials, or to the helper's granted
 * callback. Activity results go to the chrome client, and back presses are decided by the model.
 */
package org.talrinor.bn.arq

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import base.BaseActivity
import webview.CancelRequestListener
import webview.CancelSettingsListener
import app.webview.PermissionHelper
import webview.RetryPermissionListener
import webview.SettingsPermissionListener
import app.webview.WebViewModel
import databinding.ActivityMainBinding
import java.util.HashMap

class MainActivity : BaseActivity(),
    ViewModelProvider.Factory {
    lateinit var binding: ActivityMainBinding
    lateinit var viewModel: WebViewModel

    // ViewModel Setup
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The provider calls create only when it holds no WebViewModel for this activity, and
        // create reads binding.webView, so binding must be assigned before the provider lookup in
        // onCreate.
        @Suppress("UNCHECKED_CAST")
        return WebViewModel(
            this,
            this,
            binding.webView
        ) as T
    }

    // Override Methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // WebView
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        // Model
        binding.lifecycleOwner = this
        // Passing this as the factory sends construction through create above.
        viewModel = ViewModelProvider(
            this,
            this
        )[WebViewModel::class.java]
        // Deep links open the same page over http
        val intent = intent
        if (intent != null && intent.data != null) {
            val uri = intent.data
            val myVal = uri.toString().replace("talrinor://bn/", "http://", false)
            // Only a page on the start page's host is opened; any other link keeps the start page.
            if (Uri.parse(myVal).host.equals(Uri.parse(getString(R.string.start_url)).host, true)) viewModel.lastUrl.value = myVal
        }
        // This is set after the possible lastUrl update, so the layout binds the model that
        // already holds the deep-link URL.
        binding.viewModel = viewModel
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // checkSelfPermission and shouldShowRequestPermissionRationale need API 23, so on older
        // versions the result is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val helper = viewModel.fileChooser
            if (helper.hasPendingRequest) {
                val denyPerms = StringBuilder()
                var anyNeverAgain = false
                // The granted set is rebuilt from the current permission state on each result, not
                // from grantResults.
                helper.granted.clear()
                for (perm in helper.pending) {
                    val denied =
                        helper.activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED
                    if (!denied) helper.granted.add(perm) else {
                        // A denied permission with no rationale to show means the user will not be
                        // asked again, so the dialog offers the app settings instead of a retry.
                        if (!helper.activity.shouldShowRequestPermissionRationale(perm)) anyNeverAgain =
                            true
                        // Each denied label gets a leading comma, which substring(1) removes
                        // later, e.g. ",Camera,SMS" becomes "Camera,SMS".
                        denyPerms.append(",")
                        // Display labels for the permissions, built on first use
                        if (PermissionHelper.labels == null) {
                            val labels = HashMap<String, String>()
                            PermissionHelper.labels = labels
                            labels["android.permission.READ_EXTERNAL_STORAGE"] = "Read Storage"
                            labels["android.permission.WRITE_EXTERNAL_STORAGE"] = " حافظه برای دانلود فایل"
                            labels["android.permission.CAMERA"] = "Camera"
                            labels["android.permission.RECORD_AUDIO"] = "ضبط صدا"
                            labels["android.permission.CALL_PHONE"] = "Call"
                            labels["android.permission.READ_SMS"] = "SMS"
                            labels["android.permission.RECEIVE_SMS"] = "Receive SMS"
                            labels["android.permission.ACCESS_FINE_LOCATION"] = "Exact Location"
                            labels["android.permission.ACCESS_COARSE_LOCATION"] = "Close Location"
                        }
                        // A permission without a label falls back to its last dotted segment, e.g.
                        // android.permission.READ_CONTACTS gives READ_CONTACTS.
                        var mappedPerm = PermissionHelper.labels!![perm]
                        if (mappedPerm == null) {
                            val parts =
                                perm.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                                    .toTypedArray()
                            mappedPerm = parts[parts.size - 1]
                        }
                        denyPerms.append(mappedPerm)
                    }
                }
                // After this, pending holds only the permissions that are still denied.
                helper.pending.removeAll(helper.granted)
                if (helper.pending.size > 0) {
                    val denyPermsString = denyPerms.substring(1)
                    if (!anyNeverAgain) {
                        val alertDialogBuilder = AlertDialog.Builder(helper.activity)
                        alertDialogBuilder.setTitle("اهدای مجوز")
                        alertDialogBuilder.setMessage("ما نیاز به مجوز دسترسی به $denyPermsString داریم")
                        alertDialogBuilder.setPositiveButton(
                            "اهدای مجوز",
                            RetryPermissionListener(helper, requestCode)
                        )
                        alertDialogBuilder.setNegativeButton(
                            "لغو",
                            CancelRequestListener(helper, requestCode)
                        )
                        alertDialogBuilder.show()
                    } else {
                        val activity = helper.activity
                        val alertDialogBuilder = AlertDialog.Builder(activity)
                        alertDialogBuilder.setTitle("اهدای مجوز")
                        alertDialogBuilder.setMessage("ما نیاز به مجوز دسترسی به $denyPermsString داریم")
                        alertDialogBuilder.setPositiveButton(
                            "به تنظیمات بروید",
                            SettingsPermissionListener(helper, activity)
                        )
                        alertDialogBuilder.setNegativeButton(
                            "لغو",
                            CancelSettingsListener(helper, requestCode)
                        )
                        alertDialogBuilder.show()
                    }
                } else helper.callback.onPermissionsGranted(requestCode)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Pass-through to the chrome client
        viewModel.webChromeClient.onActivityResult(requestCode, resultCode, data)
    }

    @SuppressLint("MissingSuperCall123")
    override fun onBackPressed() {
        // super runs only when the model returns true; otherwise the activity stays open.
        if (viewModel.onBackPressed()) {
            super.onBackPressed()
        }
    }

}
