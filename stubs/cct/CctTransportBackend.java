package cct;

import java.net.URL;

/**
 * Stand-in for datatransport's CctTransportBackend (not public in the library): the encoder of its
 * uploads and the read timeout of its connections.
 */
public class CctTransportBackend {
    public final com.google.firebase.encoders.DataEncoder dataEncoder;
    public final int readTimeout;

    public CctTransportBackend(com.google.firebase.encoders.DataEncoder dataEncoder, int readTimeout) {
        this.dataEncoder = dataEncoder;
        this.readTimeout = readTimeout;
    }

    /** One upload: where to, the batch and the API key (null when none) */
    public static final class HttpRequest {
        public final URL url;
        public final com.google.android.datatransport.cct.internal.BatchedLogRequest requestBody;
        public final String apiKey;

        public HttpRequest(URL url, com.google.android.datatransport.cct.internal.BatchedLogRequest requestBody, String apiKey) {
            this.url = url;
            this.requestBody = requestBody;
            this.apiKey = apiKey;
        }
    }

    /** An upload's outcome: the status code, the redirect URL if any and the wait before the next upload */
    public static final class HttpResponse {
        public final int code;
        public final URL redirectUrl;
        public final long nextRequestMillis;

        public HttpResponse(int code, URL redirectUrl, long nextRequestMillis) {
            this.code = code;
            this.redirectUrl = redirectUrl;
            this.nextRequestMillis = nextRequestMillis;
        }
    }
}
