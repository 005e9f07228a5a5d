/*
 * Checks MainActivity's WebView shell. It covers the process start with the SDK and its FCM
 * courier, the start page and loading indicator, deep links and back navigation. It also covers
 * relaying a page's microphone PermissionRequest to Android's runtime permission. Each test builds
 * the activity with Robolectric and reaches its WebChromeClient through the activity's viewModel,
 * calling the callbacks directly as the WebView would.
 */
package org.talrinor.bn.arq

import android.Manifest
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.PermissionRequest
import androidx.appcompat.app.AlertDialog
import co.brimevio.plus.fcm.FcmCourier
import config.ComponentRegistry
import core.CoreComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.TestSdk

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * The app's start as a device runs it: the process start creates the manifest's start-up
     * provider, which starts the SDK, then the launcher opens MainActivity.
     */
    @Test
    fun startLoadsTheStartPageAndShowsLoadingUntilDone() {
        // The SDK is started by the process-start path before the activity exists, so the activity
        // finds it already registered.
        TestSdk.startProcess()
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
            .setup().get()
        val core = ComponentRegistry.instance.getComponent(CoreComponent::class.java)!!
        // The SDK's context must be the application object itself, not the activity.
        assertSame(app, core.context())
        assertTrue(core.messagingHub().parcelSender.couriers.single() is FcmCourier)
        assertEquals("http://localhost/", shadowOf(activity.binding.webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, activity.binding.loading.visibility)
        // Reporting full progress is what hides the loading view, once the main looper runs the
        // posted change.
        activity.viewModel.webChromeClient.onProgressChanged(activity.binding.webView, 100)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, activity.binding.loading.visibility)
    }

    @Test
    fun deepLinkOpensTheSamePageOverHttpOnTheStartPagesHostOnly() {
        fun opened(link: String): String? {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            return shadowOf(activity.binding.webView).lastLoadedUrl
        }
        // The first path segment after the app's own scheme and host names the real host. It is
        // reopened over http with the rest of the path and the query kept when that host is the
        // start page's host.
        assertEquals("http://localhost/a?b=1", opened("talrinor://bn/localhost/a?b=1"))
        // A link to another host keeps the start page.
        assertEquals("http://localhost/", opened("talrinor://bn/example.com/a?b=1"))
    }

    @Test
    fun backGoesBackInThePageThenLeaves() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // While the page can go back, back navigates inside it and the activity stays open.
        shadowOf(activity.binding.webView).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, shadowOf(activity.binding.webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        // With no page history left, back finishes the activity.
        shadowOf(activity.binding.webView).setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun microphoneRequestRefusedShowsTheDialogAndCancelDenies() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var denied = false
        // The page asks only for audio capture, which maps to the RECORD_AUDIO runtime permission.
        val request = object : PermissionRequest() {
            override fun getOrigin(): Uri = Uri.parse("http://localhost/")
            override fun getResources() = arrayOf(RESOURCE_AUDIO_CAPTURE)
            override fun grant(resources: Array<String>) {}
            override fun deny() { denied = true }
        }
        activity.viewModel.webChromeClient.onPermissionRequest(request)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), asked.requestedPermissions.toList())
        // -1 is PackageManager.PERMISSION_DENIED, which stands in for the user refusing the system
        // prompt.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The negative button must deny the page's request once the main looper runs the click
        // handling.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(denied)
    }

    @Test
    fun microphoneGrantedAnswersThePage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With the permission already held, the page is granted at once without any system prompt.
        shadowOf(activity.application as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        var granted: List<String>? = null
        val request = object : PermissionRequest() {
            override fun getOrigin(): Uri = Uri.parse("http://localhost/")
            override fun getResources() = arrayOf(RESOURCE_AUDIO_CAPTURE)
            override fun grant(resources: Array<String>) { granted = resources.toList() }
            override fun deny() {}
        }
        activity.viewModel.webChromeClient.onPermissionRequest(request)
        assertEquals(listOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE), granted)
    }
}
