package app.notification

class DownloadMapper<T, R>(downloader: ResourceDownloader) : f6.e_2<String?, Any?> {
    @JvmField val downloader: ResourceDownloader = downloader
    override fun b(url: String?): Any? {
        // Each url is wrapped in its own callable. A null url fails at the cast to String.
        return n6.y_2(UrlDownloadCallable(this, url as String)).t(n6.r_2.d)
    }
}
