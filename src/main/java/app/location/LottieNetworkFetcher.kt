package app.location

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import android.util.Log
import c6.s_2
import c6.u_2
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

open class LottieNetworkFetcher(val context: Context) :
    u_2<String> {

    /**
     * Variant 1 swaps in the application context, so the caller's context is not retained.
     */
    constructor(context: Context, variant: Int) :
            this(if (variant != 1) context else context.applicationContext)

    @Throws(j4.o::class, IOException::class)
    override fun q(emitter: s_2<String>) {
        // Emitted as the empty string when the check fails or no id comes back.
        var adId = ""
        if (n7.b_2.t(context)) {
            val flags = z5.c_2(context)
            val appContextEnabled = flags.j("gads:ad_id_app_context:enabled")
            // Any error reading the preferences falls back to 0 instead of aborting the lookup.
            val pingRatio = try {
                val preferences = flags.e as SharedPreferences?
                if (preferences != null) {
                    preferences.getFloat("gads:ad_id_app_context:ping_ratio", 0.0f)
                } else {
                    0.0f
                }
            } catch (e: Throwable) {
                Log.w("GmscoreFlag", "Error while reading from SharedPreferences ", e)
                0.0f
            }
            val experimentId = try {
                val preferences = flags.e as SharedPreferences?
                if (preferences != null) {
                    preferences.getString("gads:ad_id_use_shared_preference:experiment_id", "")
                } else {
                    ""
                }
            } catch (e: Throwable) {
                Log.w("GmscoreFlag", "Error while reading from SharedPreferences ", e)
                ""
            }
            val persistentServiceEnabled = flags.j("gads:ad_id_use_persistent_service:enabled")
            val client = g4.a_2(context, -1L, appContextEnabled, persistentServiceEnabled)
            // Reads the advertising id info and reports the outcome before closing the client
            val info = try {
                val start = SystemClock.elapsedRealtime()
                client.f(false)
                val result = client.b()
                val duration = SystemClock.elapsedRealtime() - start
                client.g(result, appContextEnabled, pingRatio, duration, experimentId, null)
                result
            } catch (e: Throwable) {
                // The failure is reported with duration -1 and then rethrown. The finally block
                // closes the client on this path.
                try {
                    client.g(null, appContextEnabled, pingRatio, -1L, experimentId, e)
                    throw e
                } finally {
                    client.a()
                }
            }
            // This close covers only the success path, because the failure path already closed the
            // client.
            client.a()
            val id = info.a
            if (id != null) {
                adId = id
            }
        }
        emitter.a(adId)
    }

    fun findCachedFile(url: String): File? {
        // JSON is checked before ZIP, and only final non-temp names are looked up.
        var file = File(cacheDir(), cacheKey(url, i3.a_2.JSON, false))
        if (file.exists()) {
            return file
        }

        // Try to find zip.
        file = File(cacheDir(), cacheKey(url, i3.a_2.ZIP, false))
        return if (file.exists()) file else null
    }

    fun cacheDir(): File {
        val cacheDir = File(context.cacheDir, "lottie_network_cache")
        // A plain file with this name would block mkdirs, so it is deleted first.
        if (cacheDir.isFile) {
            cacheDir.delete()
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        return cacheDir
    }

    @Throws(IOException::class)
    fun writeToCache(url: String, stream: InputStream, format: i3.a_2): File {
        // Written under the temp name, so findCachedFile, which looks up non-temp names, does not
        // return it.
        val file = File(cacheDir(), cacheKey(url, format, true))
        try {
            val output: OutputStream = FileOutputStream(file)
            try {
                val buffer = ByteArray(1024)
                var read: Int
                while (stream.read(buffer).also { read = it } != -1) {
                    output.write(buffer, 0, read)
                }
                output.flush()
            } finally {
                // Both streams are closed even if copying fails, and the input stream is closed
                // last.
                output.close()
            }
        } finally {
            stream.close()
        }
        return file
    }

    companion object {
        @JvmStatic
        fun cacheKey(url: String, format: i3.a_2, isTemp: Boolean): String {
            return ("lottie_cache_"
                    + url.replace("\\W+".toRegex(), "")
                    + if (isTemp) (".temp" + format.d) else format.d)
        }
    }
}
