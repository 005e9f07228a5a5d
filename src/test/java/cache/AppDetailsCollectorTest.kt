/*
 * Checks the core component's app-details collector against packages installed into Robolectric's
 * shadow package manager. install registers a package with a fixed version and fixed install
 * times, and can add a launcher activity with a MAIN/LAUNCHER filter. The tests read back a
 * package's details, installer and hidden flag. They also check the disabled state, which follows
 * the enabled setting of the given package's launcher component.
 */
package cache

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.TestSdk

/** Details of an installed app as the SDK reports them (the core component's collector). */
@RunWith(RobolectricTestRunner::class)
class AppDetailsCollectorTest {

    private val pm = RuntimeEnvironment.getApplication().packageManager

    /**
     * Returns the main component even when no launcher was added, so a caller can change its
     * enabled state.
     */
    private fun install(pkg: String, launcher: Boolean): ComponentName {
        shadowOf(pm).installPackage(PackageInfo().apply {
            packageName = pkg
            versionName = "2.1"
            firstInstallTime = 1000L
            lastUpdateTime = 2000L
            // The application info carries only its package and the name "Shop".
            applicationInfo = ApplicationInfo().apply { packageName = pkg; name = "Shop" }
        })
        val main = ComponentName(pkg, "$pkg.Main")
        if (launcher) {
            shadowOf(pm).addActivityIfNotPresent(main)
            shadowOf(pm).addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
            })
        }
        return main
    }

    @Test
    fun installedPackageGivesItsDetailsWithInstallerOrDirect() {
        val details = TestSdk.start().appDetailsCollector()
        install("com.other.shop", launcher = true)
        // The installer is recorded through the deprecated setter, which the shadow package
        // manager still honours.
        @Suppress("DEPRECATION") pm.setInstallerPackageName("com.other.shop", "com.android.vending")
        install("com.other.sideloaded", launcher = false)

        val shop = details.getApplicationDetail("com.other.shop")!!
        assertEquals("com.other.shop", shop.packageName)
        assertEquals("2.1", shop.appVersion)
        assertEquals("com.android.vending", shop.installer)
        assertEquals(1000L, shop.firstInstallTime)
        assertEquals(2000L, shop.lastUpdateTime)
        assertEquals(false, shop.isHidden)

        val sideloaded = details.getApplicationDetail("com.other.sideloaded")!!
        // A package with no recorded installer reports "direct".
        assertEquals("direct", sideloaded.installer)
        assertEquals(true, sideloaded.isHidden) // no launcher activity at all
        // A package that is not installed gives null rather than an empty detail.
        assertNull(details.getApplicationDetail("com.not.installed"))
    }

    @Test
    fun disabledFlagLooksAtTheGivenPackagesLauncher() {
        val details = TestSdk.start().appDetailsCollector()
        val main = install("com.other.shop", launcher = true)
        // Disabling the launcher component of "com.other.shop" makes that package count as
        // disabled. The flags argument 0 asks for no extra behaviour.
        pm.setComponentEnabledSetting(main, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0)
        assertTrue(details.isAppDisabled("com.other.shop"))
        // With no argument, the app's own package is checked.
        assertFalse(details.isAppDisabled()) // the app's own launcher is enabled

        pm.setComponentEnabledSetting(main, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0)
        assertFalse(details.isAppDisabled("com.other.shop"))
    }
}
