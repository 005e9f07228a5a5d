/*
 * Maps a url to an Observable that downloads it with the file downloader when subscribed; a failed
 * download yields an empty stream.
 */
package app.notification

import io.reactivex.Observable
import io.reactivex.functions.Function

class DownloadMapper<T, R>(downloader: NotificationDependencies) : Function<String, Any> {
    @JvmField val downloader: NotificationDependencies = downloader
    override fun apply(url: String): Any {
        return Observable.fromCallable(UrlDownloadCallable(this, url as String)).onErrorResumeNext(Observable.empty())
    }
}
