package co.brimevio.plus.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.IOException

/**
 * Downloads files (icons, pictures, sounds) into the app's cache directory. A file is downloaded
 * once; later requests for the same URL reuse it.
 */
class FileDownloader(private val context: Context, private val httpUtils: HttpUtils) {

    /** The local path of [url]'s content, downloaded first if not cached yet. */
    fun download(url: String): String {
        val directory = File(context.cacheDir, "brimevio_downloads")
        directory.mkdirs()
        val file = File(directory, Integer.toHexString(url.hashCode()) + "_" + url.length)
        if (!file.exists() || file.length() == 0L) {
            val partial = File(directory, file.name + ".part")
            httpUtils.download(url, partial)
            if (!partial.renameTo(file)) throw IOException("Could not save the download of $url")
        }
        return file.path
    }

    /** The picture at [url]; no URL, or content that is not a picture, throws IOException. */
    fun loadBitmap(url: String?): Bitmap =
        BitmapFactory.decodeFile(download(url ?: throw IOException("No image URL given")))
            ?: throw IOException("Content of $url is not an image")
}
