/*
 * Reads facts about an installed package from Android's PackageManager and builds an
 * ApplicationDetail from them. getApplicationDetail fetches the PackageInfo once and hands it to
 * createApplicationDetail. That method then calls the installer, signature and disabled-state
 * helpers, and each of them does its own PackageManager lookup by package name. The public methods
 * take a package name, several defaulting to the host app's own, and turn the lookup failures they
 * catch into a fallback value: null, false, "direct" or an empty list. The collector keeps no
 * state besides the Context it was built with.
 */
package cache

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.os.Build
import co.brimevio.plus.messages.common.ApplicationDetail
import java.security.MessageDigest
import java.util.Locale
import app.logging.Logs
import utils.toHexWithColons

class AppDetailsCollector(private val context: Context) {

    /**
     * Returns null when the package is not installed; any other exception raised while building
     * the detail propagates.
     */
    fun getApplicationDetail(packageName: String = context.packageName): ApplicationDetail? {
        var netDetail: ApplicationDetail? = null
        val pm = context.packageManager
        try {
            val packageInfo = pm.getPackageInfo(packageName, 0)
            netDetail = createApplicationDetail(packageInfo)
        } catch (ignore: PackageManager.NameNotFoundException) {
        }

        return netDetail
    }

    fun getVersionName(packageName: String = context.packageName): String? {
        val pm = context.packageManager
        try {
            return pm?.getPackageInfo(packageName, 0)?.versionName
        } catch (ignore: PackageManager.NameNotFoundException) {
        }
        return null
    }

    /**
     * On API 26 and above it prefers the long version code, which includes the major version. A
     * NoSuchMethodError there, or any older API, falls back to the int versionCode widened to
     * Long; an unknown package gives null.
     */
    fun getVersionCode(packageName: String = context.packageName): Long? {
        val pm = context.packageManager
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                try {
                    return pm?.getPackageInfo(packageName, 0)?.longVersionCode
                } catch (nse: NoSuchMethodError) {
                    return pm?.getPackageInfo(packageName, 0)?.versionCode?.toLong()
                }
            } else {
                return pm?.getPackageInfo(packageName, 0)?.versionCode?.toLong()
            }
        } catch (ignore: PackageManager.NameNotFoundException) { }
        return null
    }

    /**
     * Looks at the package's launcher activities, including disabled ones. If none are found, the
     * package counts as disabled. Otherwise the first activity of the package whose setting is
     * default (answered from its manifest enabled flag), disabled or disabled-until-used (answered
     * true) decides. Activities explicitly set enabled are passed over, and if all are, the result
     * is false. A NullPointerException from the query yields false.
     */
    fun isAppDisabled(packageName: String = context.packageName): Boolean {
        val pm = context.packageManager
        val mIntent = Intent()
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        mIntent.setPackage(packageName)

        val infoList: List<ResolveInfo> = try {
            pm.queryIntentActivities(mIntent, PackageManager.GET_DISABLED_COMPONENTS or PackageManager.MATCH_ALL)
        } catch (e: NullPointerException) {
            return false
        }

        return if (infoList.isEmpty()) {
            true
        } else {
            for (info in infoList) {
                if (info.activityInfo.packageName == packageName) {
                    val configEnabled = context.packageManager.getComponentEnabledSetting(
                        ComponentName(info.activityInfo.packageName, info.activityInfo.name))

                    if (configEnabled == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                        return !info.activityInfo.isEnabled
                    } else if (PackageManager.COMPONENT_ENABLED_STATE_DISABLED == configEnabled) {
                        return true
                    } else if (PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED == configEnabled) {
                        return true
                    }
                }
            }
            false
        }
    }

    /**
     * Returns one fingerprint per signing certificate: the SHA-1 digest of the certificate bytes
     * as uppercase colon-separated hex. From API 28 it reads SigningInfo, using the content
     * signers when there are several and the certificate history otherwise, so a rotated key can
     * give more than one entry. Older APIs use the legacy signatures array. Any exception is
     * logged and gives an empty list.
     */
    fun getAppSignatures(packageName: String): List<String> {
        try {
            return if (Build.VERSION.SDK_INT >= 28) {
                val packageInfo = context.packageManager.getPackageInfo(
                    packageName, PackageManager.GET_SIGNING_CERTIFICATES)

                val signingInfo = packageInfo.signingInfo
                val signatures: List<Signature> = if (signingInfo.hasMultipleSigners()) {
                    signingInfo.apkContentsSigners.asList()
                } else {
                    signingInfo.signingCertificateHistory.asList()
                }

                signatures.map {
                    val md = MessageDigest.getInstance("SHA")
                    md.update(it.toByteArray())
                    toHexWithColons(md.digest()).uppercase(Locale.ROOT)
                }
            } else {
                val packageInfo = context.packageManager.getPackageInfo(
                    packageName, PackageManager.GET_SIGNATURES)

                packageInfo.signatures.map {
                    val md = MessageDigest.getInstance("SHA")
                    md.update(it.toByteArray())
                    toHexWithColons(md.digest()).uppercase(Locale.ROOT)
                }
            }
        } catch (e: Exception) {
            Logs.logger.warnCause("Utils", "Failed to get App signature of $packageName. ", e)
            return emptyList()
        }
    }

    /**
     * Returns the installer's package name, or "direct" when the platform reports none or rejects
     * the name with IllegalArgumentException.
     */
    fun getInstallerPackageName2(packageName: String): String {
        var res = "direct"
        try {
            val installerPackageName = context.packageManager.getInstallerPackageName(packageName)
            if (installerPackageName != null) {
                res = installerPackageName
            }
        } catch (iae: IllegalArgumentException) {
            Logs.logger.debug("Utils", "Error getting installer source. Setting installer to direct")
        }
        return res
    }

    /**
     * Signatures come back empty and the installer as "direct" when their lookups fail, so the
     * detail is still built in those cases.
     */
    fun createApplicationDetail(info: PackageInfo): ApplicationDetail {
        return ApplicationDetail(
            info.packageName,
            info.versionName,
            getInstallerPackageName2(info.packageName),
            info.firstInstallTime,
            info.lastUpdateTime,
            context.packageManager.getApplicationLabel(info.applicationInfo).toString(),
            getAppSignatures(info.packageName),
            isAppDisabled(info.packageName)
        )
    }
}
