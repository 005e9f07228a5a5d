/*
 * Combines two jobs. As a SingleOnSubscribe it emits the advertising ID, and its other methods
 * manage a Lottie network cache folder inside the app cache directory. findCachedFile and
 * writeToCache both build file names through cacheKey and place them in cacheDir, so all three
 * must agree on naming. writeToCache writes under the temp form of the key, while findCachedFile
 * looks for the non-temp JSON name first and then the ZIP name.
 */
package app.location

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import android.util.Log
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import com.airbnb.lottie.network.FileExtension
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import utilities.BrimevioUtils

open class LottieNetworkFetcher(val context: Context) :
    SingleOnSubscribe<String> {

    /**
     * Variant 1 swaps in the application context; any other value keeps the given context.
     */
    constructor(context: Context, variant: Int) :
            this(if (variant != 1) context else context.applicationContext)

    /**
     * Emits the advertising ID, or the empty initial value when Play services are missing or the
     * ID is null. getAdvertisingIdInfo may block, so this must not run on the main thread.
     */
    @Throws(GooglePlayServicesNotAvailableException::class, IOException::class)
    override fun subscribe(emitter: SingleEmitter<String>) {
        var adId = ""
        if (BrimevioUtils.isGooglePlayServicesAvailable(context)) {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            val id = info.id
            if (id != null) {
                adId = id
            }
        }
        emitter.onSuccess(adId)
    }

    /**
     * Returns the JSON cache file if it exists, otherwise the ZIP one, otherwise null.
     */
    fun findCachedFile(url: String): File? {
        var file = File(cacheDir(), cacheKey(url, FileExtension.JSON, false))
        if (file.exists()) {
            return file
        }

        // Try to find zip.
        file = File(cacheDir(), cacheKey(url, FileExtension.ZIP, false))
        return if (file.exists()) file else null
    }

    /**
     * A plain file occupying the folder's path is deleted first, so that the directory can be
     * created in its place.
     */
    fun cacheDir(): File {
        val cacheDir = File(context.cacheDir, "lottie_network_cache")
        if (cacheDir.isFile) {
            cacheDir.delete()
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        return cacheDir
    }

    /**
     * Copies the stream in 1024-byte chunks to the temp-named file, truncating any existing file.
     * Both the output and the input stream are closed even when copying fails.
     */
    @Throws(IOException::class)
    fun writeToCache(url: String, stream: InputStream, format: FileExtension): File {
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
                output.close()
            }
        } finally {
            stream.close()
        }
        return file
    }

    companion object {
        /**
         * Strips every run of non-word characters from the URL, so "a/b-c" becomes "abc". With
         * isTemp true the key is then "lottie_cache_abc" + ".temp" + format.extension.
         */
        @JvmStatic
        fun cacheKey(url: String, format: FileExtension, isTemp: Boolean): String {
            return ("lottie_cache_"
                    + url.replace("\\W+".toRegex(), "")
                    + if (isTemp) (".temp" + format.extension) else format.extension)
        }
    }
}
