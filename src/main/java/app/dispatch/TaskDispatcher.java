/*
 * Routes one object through several callback interfaces: mode chooses which behaviour a call runs,
 * and target holds the object that behaviour works on. As a reactive Function, apply parses
 * IP-lookup replies, builds the IP-lookup stream, maps view goals, fetches last locations, passes
 * notification messages on and wraps errors. By default it posts a gzip-compressed JSON batch over
 * HTTP and reads the reply. As a critical section, execute runs storage maintenance or reschedules
 * work for every active transport context, while accept, then and get complete location tasks,
 * resolve registration tokens and create component state. Both fields are final, so an instance's
 * behaviour is fixed once built.
 */
package app.dispatch;

import android.app.Activity;
import android.app.Notification;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import api.ApiClient;
import com.google.android.gms.common.api.internal.RemoteCall;
import cct.CctTransportBackend;
import common.FeatureSupport;
import io.reactivex.Maybe;
import connection.ConnectionInfo;
import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.EncodingException;
import io.reactivex.functions.Function;
import analytics.goal.ViewGoalData;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import http.HttpGetCallable;
import javax.inject.Provider;
import instanceid.RegistrationRpc;
import ipinfo.IpInfoFetcher;
import location.ComponentStateFactory;
import app.location.LocationTracker;
import locationapi.LocationApiClient;
import locationapi.LocationFeatures;
import locationservice.LocationHelper;
import locationservice.LocationServiceClient;
import com.google.android.datatransport.cct.internal.BatchedLogRequest;
import logs.LogReply;
import logs.ParsedLogReply;
import app.messagestore.MessagingHub;
import app.notification.NotificationBuildErrors;
import app.notification.BuilderStep;
import app.notification.NotificationController;
import io.reactivex.Observable;
import io.reactivex.Single;
import brimevio.dispatch.GenericDispatcher;
import scheduling.PendingWorkScheduler;
import state.ComponentState;
import storage.StorageMaintenance;
import app.support.SupportUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Continuation;
import tasks.TaskSource;
import text.StringPrefixes;
import text.StringTrimming;
import topics.TopicManager;
import com.google.android.datatransport.runtime.TransportContext;
import utilities.BrimevioUtils;

import co.brimevio.plus.notification.messages.downstream.NotificationMessage;
import co.brimevio.plus.utils.HttpUtils;

import com.squareup.moshi.Types;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Only execute, apply and mapError look at mode; the other interface methods always use one fixed
 * cast on target. Each branch's cast on target must match the object given to the constructor, or
 * a ClassCastException is thrown.
 */
public class TaskDispatcher implements Function, Provider, SynchronizationGuard.CriticalSection, RemoteCall, Continuation {
    // Selects which of the shared behaviours this instance runs.
    public final int mode;
    /**
     * Its real type depends on mode. For mode 4 it is an IpInfoFetcher; for mode 3 it is another
     * TaskDispatcher whose own target is that fetcher.
     */
    public final Object target;
    /**
     * Runs the topic manager through SupportUtils.checkArgumentNotNull before storing it under
     * mode 6.
     */
    public TaskDispatcher(TopicManager topicManager) {
        mode = 6;
        SupportUtils.checkArgumentNotNull(topicManager, "topicManager");
        target = topicManager;
    }

    /**
     * The caller picks the mode, and nothing here checks that value against the type that mode
     * later casts target to.
     */
    public TaskDispatcher(Object value, int kind) {
        mode = kind;
        target = value;
    }

    /**
     * Runs the hub through SupportUtils.checkArgumentNotNull before storing it under mode 8.
     */
    public TaskDispatcher(MessagingHub postOffice) {
        mode = 8;
        SupportUtils.checkArgumentNotNull(postOffice, "postOffice");
        target = postOffice;
    }

    @Override
    public Object execute() {
        // Mode 14 returns the result of storage maintenance; any other mode treats target as a
        // PendingWorkScheduler and returns null after the loop.
        switch (mode) {
            case 14:
                return ((StorageMaintenance) target).perform();
            default:
                {
                    PendingWorkScheduler scheduler = (PendingWorkScheduler) target;
                    // Each active context from the event store is passed to the work scheduler
                    // with the argument 1, so three active contexts give three schedule calls.
                    for (TransportContext context : scheduler.eventStore.loadActiveContexts()) {
                        scheduler.workScheduler.schedule(context, 1);
                    }
                    return null;
                }
        }
    }

    @Override
    public Object apply(Object input) throws IOException {
        // Input type follows mode: ViewGoalData for 1 and 2, String for 3 and 4, Boolean for 5,
        // NotificationMessage for 9, Throwable for 10 and 11, Notification for 12, and an HTTP
        // request for any other mode.
        switch (mode) {
            case 1:
                {
                    ViewGoalData goal = (ViewGoalData) input;
                    SupportUtils.checkArgumentNotNull(goal, "it");
                    // Mode 1 resolves the goal against an Activity target; mode 2 below does the
                    // same against a Fragment.
                    return SupportUtils.extractView(goal, (Activity) target);
                }
            case 2:
                {
                    ViewGoalData goal = (ViewGoalData) input;
                    SupportUtils.checkArgumentNotNull(goal, "it");
                    return SupportUtils.extractView(goal, (androidx.fragment.app.Fragment) target);
                }
            case 3:
                {
                    String response = (String) input;
                    SupportUtils.checkArgumentNotNull(response, "response");
                    // The fetcher is reached through the dispatcher built by mode 4, which passes
                    // itself as target.
                    IpInfoFetcher fetcher = (IpInfoFetcher) ((TaskDispatcher) target).target;
                    String ip = StringTrimming.trim(response).toString();
                    Objects.requireNonNull(fetcher);
                    // A reply starting with '{' is parsed as a JSON object; any other reply must
                    // be a bare dotted address.
                    if (StringPrefixes.startsWith(ip, "{", false, 2)) {
                        // Moshi reads the object into a String-to-Object map; a literal JSON null
                        // gives a null map, which is rejected just below.
                        Map map = (Map) fetcher.moshi.adapter(Types.newParameterizedType(Map.class, String.class, Object.class)).fromJson(ip);
                        if (map == null) {
                            throw new com.squareup.moshi.JsonDataException("Invalid Json");

                        }
                        // The ip key must be present with a non-null value that matches the dotted
                        // pattern, otherwise an IOException ends the parse.
                        if (map.containsKey("ip") && map.get("ip") != null) {
                            ip = (String) map.get("ip");
                            if (ip == null) {
                                throw new IOException("No 'ip' key available in response");
                            }
                            Pattern pattern = Pattern.compile("^\\d{1,3}(?:\\.\\d{1,3}){3}$");
                            SupportUtils.requireNonNullWithMessage(pattern, "compile(pattern)");
                            if (!pattern.matcher(ip).matches()) {
                                throw new IOException(android.support.v4.media.a_2.o("Invalid IP received from IP API: ", ip));
                            }
                        } else {
                            throw new IOException("No 'ip' key available in response");
                        }
                        String org;
                        // The org field is optional; a missing key or a null value yields an
                        // IpInfo with a null org.
                        if (map.containsKey("org") && map.get("org") != null) {
                            org = (String) map.get("org");
                        } else {
                            org = null;
                        }
                        return new IpInfoFetcher.IpInfo(ip, org);
                    } else {
                        Pattern pattern = Pattern.compile("^\\d{1,3}(?:\\.\\d{1,3}){3}$");
                        SupportUtils.requireNonNullWithMessage(pattern, "compile(pattern)");
                        if (!pattern.matcher(ip).matches()) {
                            throw new IOException(android.support.v4.media.a_2.o("Unknown response received from IP API: ", ip));
                        }
                        return new IpInfoFetcher.IpInfo(ip, null);
                    }
                }
            case 4:
                {
                    String apiUrl = (String) input;
                    SupportUtils.checkArgumentNotNull(apiUrl, "apiUrl");
                    HttpUtils httpUtils = ((IpInfoFetcher) target).httpUtils;
                    Objects.requireNonNull(httpUtils);
                    // This sets up a GET of apiUrl whose reply is parsed by a mode 3 dispatcher;
                    // a failure is logged by a kind 5 GenericDispatcher and ends the stream empty.
                    HttpGetCallable request = new HttpGetCallable<>(httpUtils, apiUrl);
                    // fromCallable defers the GET, so no request is made until something
                    // subscribes.
                    Single single = Single.fromCallable(request);
                    TaskDispatcher parser = new TaskDispatcher(this, 3);
                    // Turning the Single into an Observable lets a failure be replaced by an empty
                    // stream, which a Single cannot represent.
                    Observable stream = single.map(parser).toObservable();
                    GenericDispatcher callback = new GenericDispatcher(apiUrl, 5);
                    return stream.doOnError(callback).onErrorResumeNext(Observable.empty());

                }
            case 5:
                {
                    Boolean enabled = (Boolean) input;
                    SupportUtils.checkArgumentNotNull(enabled, "it");
                    // False gives an empty Maybe, so downstream sees completion with no value
                    // rather than an error.
                    return enabled.booleanValue() ? ((LocationTracker) target).getLastLocation() : Maybe.empty();
                }
            case 9:
                {
                    NotificationMessage message = (NotificationMessage) input;
                    SupportUtils.checkArgumentNotNull(message, "message");
                    return ((NotificationController) target).handle(message);
                }
            // Modes 10 and 11 both hand the throwable to mapError, which returns a failed Single
            // instead of throwing.
            case 10:
                return mapError((Throwable) input);
            case 11:
                return mapError((Throwable) input);
            case 12:
                // After its null check the incoming notification is dropped, and the notification
                // held in target is returned.
                SupportUtils.checkArgumentNotNull((Notification) input, "it");
                return (Notification) target;
            default:
                {
                    // Any other mode posts a transport batch: the body is JSON-encoded and
                    // gzip-compressed in memory, then written to the connection, and the status
                    // code decides the response.
                    CctTransportBackend backend = (CctTransportBackend) target;
                    CctTransportBackend.HttpRequest request = (CctTransportBackend.HttpRequest) input;
                    Objects.requireNonNull(backend);
                    BrimevioUtils.logDebug("CctTransportBackend", "Making request to: %s", request.url);
                    HttpURLConnection connection = (HttpURLConnection) request.url.openConnection();
                    // The connect timeout is fixed at 30 seconds, while the read timeout comes
                    // from the backend.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(backend.readTimeout);
                    connection.setDoOutput(true);
                    // Redirects are not followed, so 301, 302 and 307 reach the caller below along
                    // with their Location.
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "2.2.0"));
                    connection.setRequestProperty("Content-Encoding", "gzip");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                    String apiKey = request.apiKey;
                    // The API key header is sent only when the request carries a key.
                    if (apiKey != null) {
                        connection.setRequestProperty("X-Goog-Api-Key", apiKey);
                    }
                    // Getting the output stream connects, so every request property must already
                    // be set at this point.
                    WritableByteChannel channel = Channels.newChannel(connection.getOutputStream());
                    CctTransportBackend.HttpResponse response;
                    try {
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        // The body is compressed into a byte array first, so a failed encoding
                        // returns before any byte is written to the server.
                        GZIPOutputStream gzipStream = new GZIPOutputStream(buffer);
                        try {
                            try {
                                DataEncoder encoder = backend.dataEncoder;
                                BatchedLogRequest body = request.requestBody;
                                OutputStreamWriter writer = new OutputStreamWriter(gzipStream);
                                encoder.encode(body, writer);
                            } catch (EncodingException | IOException encodingError) {
                                Log.e(BrimevioUtils.transportTag("CctTransportBackend"), "Couldn't encode request, returning with 400", encodingError);
                                // An encoding failure is reported as a 400 response with no
                                // redirect URL and zero wait instead of being thrown.
                                return new CctTransportBackend.HttpResponse(400, (URL) null, 0L);
                            }
                        } finally {
                            // Closing the gzip stream writes its trailer, and this runs both on
                            // success and on the early 400 return.
                            gzipStream.close();
                        }
                        channel.write(ByteBuffer.wrap(buffer.toByteArray()));
                        int responseCode = connection.getResponseCode();
                        BrimevioUtils.logInfo("CctTransportBackend", new StringBuilder().append("Status Code: ").append(responseCode).toString());
                        BrimevioUtils.logInfo("CctTransportBackend", new StringBuilder().append("Content-Type: ").append(connection.getHeaderField("Content-Type")).toString());
                        BrimevioUtils.logInfo("CctTransportBackend", new StringBuilder().append("Content-Encoding: ").append(connection.getHeaderField("Content-Encoding")).toString());
                        // The three redirect codes take the Location branch; any other non-200
                        // code, such as 500, becomes a response with no URL and zero wait.
                        if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
                            if (responseCode != 200) {
                                response = new CctTransportBackend.HttpResponse(responseCode, (URL) null, 0L);
                            } else {
                                String headerField = connection.getHeaderField("Content-Encoding");
                                InputStream responseStream;
                                // The body is unzipped only when Content-Encoding is exactly gzip;
                                // any other value, or none, is read as sent.
                                if (headerField != null && headerField.equals("gzip")) {
                                    responseStream = new GZIPInputStream(connection.getInputStream());
                                } else {
                                    responseStream = connection.getInputStream();
                                }
                                try {
                                    // Besides the status, the parsed wait time is the only value a
                                    // 200 response carries back.
                                    long waitMillis = ((ParsedLogReply) LogReply.parse(new InputStreamReader(responseStream))).waitMillis;
                                    response = new CctTransportBackend.HttpResponse(responseCode, (URL) null, waitMillis);
                                } finally {
                                    responseStream.close();
                                }
                            }
                        } else {
                            String headerField = connection.getHeaderField("Location");
                            // A redirect with no Location header gives new URL(null), which throws
                            // MalformedURLException out of apply.
                            response = new CctTransportBackend.HttpResponse(responseCode, new URL(headerField), 0L);
                        }
                    } finally {
                        // The channel is closed on every path, including the early 400 return.
                        channel.close();
                    }
                    return response;
                }
        }

    }

    @Override
    public void accept(Object first, Object second) {
        // accept ignores mode; target must be a LocationApiClient, whose attribution tag feeds the
        // tagged query.
        ApiClient client = (LocationApiClient) target;
        LocationServiceClient serviceClient = (LocationServiceClient) first;
        TaskSource taskSource = (TaskSource) second;
        String tag = client.attributionTag;
        ConnectionInfo info = serviceClient.connectionInfo;
        Location location;
        // If the connection info lists the last-location feature, the tagged query runs; otherwise
        // the untagged one does. A null connection info passes a null feature list to the check.
        if (FeatureSupport.includes(info == null ? null : info.availableFeatures, LocationFeatures.LAST_LOCATION)) {
            LocationHelper helper = serviceClient.locationHelper;
            // Both branches check the connection before reaching the service.
            helper.provider.client.checkConnected();
            location = helper.provider.getService().lastLocationForTag(tag);
        } else {
            LocationHelper helper = serviceClient.locationHelper;
            helper.provider.client.checkConnected();
            location = helper.provider.getService().lastLocation();
        }
        // Whatever location the service returned completes the caller's task.
        taskSource.task.setResult(location);
    }

    @Override
    public Object then(Task task) {
        // Every throwable caught here, including the IOExceptions raised below, is rethrown
        // unchanged through sneakyThrow.
        try {
            Objects.requireNonNull((RegistrationRpc) target);
            // getResult with IOException.class rethrows a task failure of that type directly
            // instead of wrapping it.
            Bundle bundle = (Bundle) task.getResult(IOException.class);
            if (bundle == null) {
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
            String token = bundle.getString("registration_id");
            // A registration_id comes first, then an unregistered value is used as the token; the
            // error key is read only when both are absent.
            if (token == null && (token = bundle.getString("unregistered")) == null) {
                String error = bundle.getString("error");
                // RST maps to INSTANCE_ID_RESET, any other error text is thrown as it is, and a
                // bundle with none of the three keys is logged and reported as
                // SERVICE_NOT_AVAILABLE.
                if ("RST".equals(error)) {
                    throw new IOException("INSTANCE_ID_RESET");
                }
                if (error != null) {
                    throw new IOException(error);
                }

                String bundleText = String.valueOf(bundle);
                int length = bundleText.length();
                // 21 is the length of the "Unexpected response: " prefix, so the builder is sized
                // exactly.
                Log.w("FirebaseInstanceId", new StringBuilder(length + 21).append("Unexpected response: ").append(bundleText).toString(), new Throwable());
                throw new IOException("SERVICE_NOT_AVAILABLE");

            }
            return token;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Both cases do the same work: the throwable, passed through listOf, is wrapped with the
     * pipeline's message into a build exception and returned as a failed Single.
     */
    public Single mapError(Throwable error) {
        switch (mode) {
            case 10:
                SupportUtils.checkArgumentNotNull(error, "it");
                BuilderStep builderStep = (BuilderStep) target;
                return Single.error(NotificationBuildErrors.createException(builderStep.getPipeline().getMessage(), BrimevioUtils.listOf(error)));
            default:
                SupportUtils.checkArgumentNotNull(error, "it");
                BuilderStep defaultStep = (BuilderStep) target;
                return Single.error(NotificationBuildErrors.createException(defaultStep.getPipeline().getMessage(), BrimevioUtils.listOf(error)));
        }
    }

    @Override
    public Object get() {
        // Apart from this null check the factory is unused, and each call returns a new
        // ComponentState.
        Objects.requireNonNull((ComponentStateFactory) target);
        return new ComponentState();

    }

    // Rethrows any throwable, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so a checked throwable escapes undeclared; the
        // return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
