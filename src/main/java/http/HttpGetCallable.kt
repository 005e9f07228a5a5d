package http

import co.brimevio.plus.utils.HttpUtils
import java.util.concurrent.Callable

/**
 * A GET of [url] through [httpUtils]; call gives the response body (an IOException for a failed
 * request). [T] is the type the caller reads the body as.
 */
class HttpGetCallable<T>(private val httpUtils: HttpUtils, private val url: String) : Callable<String> {
    override fun call(): String = httpUtils.get(url)
}
