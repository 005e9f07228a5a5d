/*
 * Covers the WebChromeClient jobs beyond loading. The file chooser is started for result with
 * request code 222, and its answer is routed back to the page's ValueCallback. The case where no
 * app can handle the chooser is also checked. Fullscreen video swaps in for the page and back
 * undoes it. A refused microphone request can lead to one of two dialogs. A custom shadow supplies
 * FileChooserParams.parseResult for the client's result path. Refusals are replayed with
 * onRequestPermissionsResult, and the shadowed rationale flag picks the dialog.
 */
package org.talrinor.bn.arq

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The page's file chooser, fullscreen video and the never-ask-again microphone refusal. */
@RunWith(RobolectricTestRunner::class)
class WebPageJobsTest {

    /**
     * A fresh activity per test, taken through Robolectric's full create, start and resume setup.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Minimal params where only the accept types vary; createIntent gives a plain GET_CONTENT
     * intent for the client to wrap.
     */
    private fun params(vararg types: String) = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf(*types)
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
    }

    /**
     * FileChooserParams.parseResult asks the WebView provider, which Robolectric lacks; this gives
     * the provider's answer (Chromium's FileChooserParamsAdapter.parseFileChooserResult).
     */
    @Implements(WebChromeClient.FileChooserParams::class)
    class ShadowFileChooserParams {
        companion object {
            @JvmStatic
            @Implementation
            fun parseResult(resultCode: Int, data: Intent?): Array<Uri>? =
                data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { arrayOf(it) }
        }
    }

    @Test
    @Config(shadows = [ShadowFileChooserParams::class])
    fun fileChooserStartsAChooserAndHandsThePickedFileToThePage() {
        val activity = start()
        var picked: Array<Uri>? = null
        val callback = ValueCallback<Array<Uri>> { picked = it }
        val client = activity.viewModel.webChromeClient
        // Returning true tells the WebView the client has taken the callback and will answer it.
        assertTrue(client.onShowFileChooser(activity.binding.webView, callback, params("image/*", "video/*")))

        val started = shadowOf(activity).nextStartedActivityForResult
        // The client's request code, under which the result must come back to be matched to the
        // page's callback.
        assertEquals(222, started.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        @Suppress("DEPRECATION")
        val target = started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT, target.action)
        // Both accept types are passed on as EXTRA_MIME_TYPES, in the order given.
        assertEquals(listOf("image/*", "video/*"), target.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())

        val file = Uri.parse("content://files/a.png")
        // The result delivered for the started intent must reach the page's callback as the picked
        // Uri.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(file))
        assertEquals(listOf(file), picked!!.toList())
    }

    @Test
    fun fileChooserWithNoChooserAppReturnsFalseAndForgetsTheCallback() {
        val activity = start()
        // With this set, starting an intent that nothing resolves throws, as on a device with no
        // app to pick files.
        shadowOf(activity.application).checkActivities(true)
        var answered = false
        val client = activity.viewModel.webChromeClient
        // The client answers false and shows a toast instead of keeping the callback.
        assertFalse(client.onShowFileChooser(activity.binding.webView, { answered = true }, params("image/*")))
        assertEquals("Cannot open file chooser", ShadowToast.getTextOfLatestToast())
        // A result arriving later under the same code must not reach the dropped callback.
        client.onActivityResult(222, Activity.RESULT_OK, Intent().setData(Uri.parse("content://files/a")))
        assertFalse(answered)
    }

    @Test
    fun fullscreenVideoHidesThePageAndBackLeavesItBeforeGoingBack() {
        val activity = start()
        val binding = activity.binding
        shadowOf(binding.webView).setCanGoBack(true)
        val video = View(activity)
        var hidden = false
        // The lambda is the CustomViewCallback the client must call when leaving fullscreen.
        activity.viewModel.webChromeClient.onShowCustomView(video) { hidden = true }

        assertEquals(View.VISIBLE, binding.videoLayout.visibility)
        assertSame(video, binding.videoLayout.getChildAt(0))
        assertEquals(View.INVISIBLE, binding.nonVideoLayout.visibility)
        assertTrue(activity.viewModel.fullscreen.value!!)

        // The first back only leaves fullscreen. The callback runs, the video view is removed, the
        // page is shown again, and no page navigation happens.
        activity.onBackPressed()
        assertTrue(hidden)
        assertFalse(activity.viewModel.fullscreen.value!!)
        assertEquals(View.GONE, binding.videoLayout.visibility)
        assertEquals(0, binding.videoLayout.childCount)
        assertEquals(View.VISIBLE, binding.nonVideoLayout.visibility)
        assertEquals(0, shadowOf(binding.webView).goBackInvocations)

        // With fullscreen gone, the next back navigates the page and the activity stays.
        activity.onBackPressed()
        assertEquals(1, shadowOf(binding.webView).goBackInvocations)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun microphoneRefusedForGoodOffersTheAppSettings() {
        val activity = start()
        // A false rationale after a denial is how Android reports "don't ask again", so the client
        // offers the system settings.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false)
        var denied = false
        val request = object : PermissionRequest() {
            override fun getOrigin(): Uri = Uri.parse("http://localhost/")
            override fun getResources() = arrayOf(RESOURCE_AUDIO_CAPTURE)
            override fun grant(resources: Array<String>) {}
            override fun deny() { denied = true }
        }
        activity.viewModel.webChromeClient.onPermissionRequest(request)
        val asked = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1))

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("ما نیاز به مجوز دسترسی به ضبط صدا داریم", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The positive button opens this app's details screen in the system settings.
        val settings = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals("به تنظیمات بروید", settings.text.toString())
        settings.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.action)
        assertEquals(Uri.fromParts("package", activity.packageName, null), opened.data)
        // Leaving for the settings must leave no request pending in the viewModel's fileChooser.
        assertFalse(activity.viewModel.fileChooser.hasPendingRequest)
        // Sending the user to the settings does not deny the page's request.
        assertFalse(denied)
    }

    @Test
    fun microphoneRefusedOnceOffersToAskAgain() {
        val activity = start()
        // A true rationale marks a plain refusal, so the dialog offers to ask again rather than
        // the settings.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true)
        val request = object : PermissionRequest() {
            override fun getOrigin(): Uri = Uri.parse("http://localhost/")
            override fun getResources() = arrayOf(RESOURCE_AUDIO_CAPTURE)
            override fun grant(resources: Array<String>) {}
            override fun deny() {}
        }
        activity.viewModel.webChromeClient.onPermissionRequest(request)
        val asked = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1))
        // Cleared so the null check below sees only what the dialog's button starts.
        shadowOf(activity).clearNextStartedActivities()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val again = shadowOf(activity).lastRequestedPermission
        // Asking again makes a new request with the same code and permission, and no settings
        // screen is opened.
        assertNotSame(asked, again)
        assertEquals(asked.requestCode, again.requestCode)
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), again.requestedPermissions.toList())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
