package co.brimevio.plus.utils

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Plain HTTP GET requests of the SDK.
 */
class HttpUtils {
    /** The body of a GET of [url] as text; a non-2xx response throws IOException. */
    fun get(url: String): String = open(url).let { connection ->
        try {
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    /** Saves the body of a GET of [url] to [target]; a non-2xx response throws IOException. */
    fun download(url: String, target: File) {
        val connection = open(url)
        try {
            connection.inputStream.use { input -> target.outputStream().use { input.copyTo(it) } }
        } finally {
            connection.disconnect()
        }
    }

    private fun open(url: String): HttpURLConnection {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MILLIS
        connection.readTimeout = TIMEOUT_MILLIS
        val code = connection.responseCode
        if (code !in 200..299) {
            connection.disconnect()
            throw IOException("Request to $url failed with HTTP $code")
        }
        return connection
    }

    private companion object {
        const val TIMEOUT_MILLIS = 30000
    }
}
