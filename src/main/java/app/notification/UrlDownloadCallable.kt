/*
 * When called, downloads its url with the file downloader held by the mapper's dependencies and
 * returns the result.
 */
package app.notification

import java.util.concurrent.Callable

class UrlDownloadCallable(@JvmField val mapper: DownloadMapper<*, *>, @JvmField val url: String) : Callable<Any?> {
    override fun call(): Any? {
        return (this.mapper.downloader.fileDownloader.download(url))
    }
}
